/*
 * Presenter for one module under an optional slot; it reads its analytics from the module.
 */
package nz.co.obretor.ondemand.common.ui.presenters

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module

open class ModulePresenter(var module: Module, override val parentPresenter: SlotPresenter?) : ComponentPresenter(parentPresenter) {

    override val analytics: List<AnalyticsBundle>?
        get() = module.analytics

    override val analyticsV2: List<AnalyticsBundle>?
        get() = module.analyticsV2

    /**
     * Falls back to 1 when the module has no position; tiles report this value as the module
     * position.
     */
    open val modulePosition: Int
        get() = module.position ?: 1

}
