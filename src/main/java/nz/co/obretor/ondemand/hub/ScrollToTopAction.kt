/*
 * Returns the hub grid to its start: it clears belt fades, undims one belt, and slides the grid up
 * while jumping to the first item.
 */
package nz.co.obretor.ondemand.hub

import app.tv.belt.TvModuleBeltItem
import com.welveza.core4.extensions.toPx
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter

class ScrollToTopAction(
    val adapter: CompositeRecyclerAdapter,
    val hubController: HubControllerTV
) : () -> Unit {
    override fun invoke() {
        adapter.localAdapters.forEach {
            if (it is TvModuleBeltItem) {
                it.fadeBeforePosition = 0
            }
        }

        // Only the local adapter at the second-to-last overall position is undimmed, and only if
        // it is a belt.
        val beltLocalAdapter =
            adapter.getLocalAdapterItem(adapter.itemCount - 2)?.localAdapter as? TvModuleBeltItem
        beltLocalAdapter?.dimmed = false

        hubController.contentGridView.alpha = 1f
        // Offsetting the grid down by 200 (via toPx) and animating back to 0 over 400 ms gives a
        // slide-up, and the controller's listener gets the callbacks.
        hubController.contentGridView.translationY = 200.toPx(hubController.activity!!).toFloat()
        hubController.contentGridView
            .animate()
            ?.translationY(0f)
            ?.setDuration(400)
            ?.setListener(hubController.animatorListener)
            ?.start()

        hubController.contentGridView.scrollToPosition(0)
    }
}
