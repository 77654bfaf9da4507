/*
 * Presenter for a page layout that exposes the layout's analytics lists, or null when no layout is
 * set; it always has a parent.
 */
package nz.co.obretor.ondemand.common.ui.presenters

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.layout.Layout

class LayoutPresenter(var layout: Layout?, override val parentPresenter: ComponentPresenter) : ComponentPresenter(parentPresenter) {

    override val analytics: List<AnalyticsBundle>?
        get() = layout?.analytics

    override val analyticsV2: List<AnalyticsBundle>?
        get() = layout?.analyticsV2
}
