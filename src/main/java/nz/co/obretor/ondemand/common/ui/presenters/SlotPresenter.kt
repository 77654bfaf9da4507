/*
 * Presenter for a slot within a layout.
 */
package nz.co.obretor.ondemand.common.ui.presenters

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.layout.slots.Slot

open class SlotPresenter(var slot: Slot, override val parentPresenter: LayoutPresenter) : ComponentPresenter(parentPresenter) {

    override val analytics: List<AnalyticsBundle>?
        get() = slot.analytics ?: parentPresenter.analytics

    override val analyticsV2: List<AnalyticsBundle>?
        get() = slot.analyticsV2 ?: parentPresenter.analyticsV2
}
