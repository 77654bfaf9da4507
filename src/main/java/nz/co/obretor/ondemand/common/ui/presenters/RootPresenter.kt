/*
 * Top of the chain: reload requests that arrive here call reload().
 */
package nz.co.obretor.ondemand.common.ui.presenters

abstract class RootPresenter : ComponentPresenter(null) {

    override fun reloadRootPresenter() {
        reload()
    }

    abstract fun reload()
}
