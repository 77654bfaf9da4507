/*
 * Wraps a single module in a component presenter linked to its parent module presenter, and
 * reports no analytics for either analytics version. The adapter reads the module back through it.
 */
package moduleview

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.ComponentPresenter
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter

class ModuleComponentPresenter(
    val module: Module,
    parentPresenter: ModulePresenter
) : ComponentPresenter(parentPresenter) {

    override val analytics: List<AnalyticsBundle>?
        get() = null

    override val analyticsV2: List<AnalyticsBundle>?
        get() = null

    companion object
}
