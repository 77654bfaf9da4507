/*
 * Gives grid tiles their module, a shared loading flag and analytics, falling back to the slot
 * presenter's analytics when the module has none.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

import tv.ui.modules.SlotModulePresenter

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.TilePresenter

class ContentGridItemPresenter(val module: Module,
                               val slotPresenter: SlotModulePresenter) : TilePresenter(slotPresenter) {

    companion object

    var loading: Boolean = false

    // Remaining item count below which the next page is requested
    val prefetchThreshold = 19

    override val analytics: List<AnalyticsBundle>?
        get() = module.analytics ?: slotPresenter.analytics

    override val analyticsV2: List<AnalyticsBundle>?
        get() = module.analyticsV2 ?: slotPresenter.analyticsV2

}
