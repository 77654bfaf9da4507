package app.callbacks

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import app.pivot.PivotFocusHelper
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.categories.CategoriesController
import nz.co.obretor.ondemand.profile.EditProfileController
import nz.co.obretor.ondemand.profile.SwitchProfileController
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView

/**
 * Runs one of several deferred actions on [target], chosen by [kind].
 */
class DeferredAction(val target: Any, val kind: Int) : Runnable {
    /**
     * target must have the type its kind casts to, or run throws ClassCastException. Any kind not
     * listed does nothing.
     */
    override fun run() {
        when (kind) {
            0 -> (target as OnDemandApp).getAdvertisingInfo()
            4 -> (target as CategoriesController).runPendingUpdate()
            19 -> (target as TvRecyclerView).requestLayout()
            // Kind 20 lays out the helper's list, not the helper itself.
            20 -> (target as PivotFocusHelper).recyclerView?.requestLayout()
            // Replaces the router's whole stack with a SwitchProfileController, fading on both
            // push and pop.
            27 -> (target as EditProfileController).router.setRoot(
                RouterTransaction.with(SwitchProfileController.newInstance(false)).pushChangeHandler(FadeChangeHandler()).popChangeHandler(FadeChangeHandler())
            )
        }
    }
}
