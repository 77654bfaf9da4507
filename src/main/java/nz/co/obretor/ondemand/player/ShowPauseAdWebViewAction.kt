/*
 * An Animator callback that makes the pause-ad web view fully opaque and removes the ad background
 * from layout; either view is skipped if it is null.
 */
package nz.co.obretor.ondemand.player

import android.animation.Animator
import android.view.View

@Suppress("UNCHECKED_CAST")
private class ShowPauseAdWebViewAction(
    private val controller: BaseUniversalVideoPlayerControllerTV<*, *>
) : (Animator) -> Unit {

    override fun invoke(animator: Animator) {
        controller.pauseAdWebView?.alpha = 1f
        controller.adBackground?.visibility = View.GONE
    }
}
