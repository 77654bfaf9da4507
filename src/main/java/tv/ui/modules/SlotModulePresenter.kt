/*
 * Module presenter that reads analytics and analyticsV2 from the module first and falls back to
 * the parent slot presenter's lists. It also keeps an optional reference to the adapter that
 * created it.
 */
package tv.ui.modules

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter

class SlotModulePresenter(
        module: Module,
        override val parentPresenter: SlotPresenter? = null,
        val parentAdapter: SlotModuleAdapter? = null)
    : ModulePresenter(module, parentPresenter) {

    /**
     * Worked out again on each read; null when the module has no list and there is no parent or
     * the parent has none.
     */
    override val analytics: List<AnalyticsBundle>?
        get() = module.analytics ?: parentPresenter?.analytics

    override val analyticsV2: List<AnalyticsBundle>?
        get() = module.analyticsV2 ?: parentPresenter?.analyticsV2

    companion object

}
