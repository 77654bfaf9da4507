/*
 * Animator callback that finishes hiding the pause-ad web view by zeroing its alpha and removing
 * it from layout with GONE.
 */
package nz.co.obretor.ondemand.player

import android.animation.Animator
import android.view.View

internal class PauseAdHideAction(
    private val controller: LiveSportVideoPlayerControllerTV
) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        controller.pauseAdWebView?.alpha = 0f
        controller.pauseAdWebView?.visibility = View.GONE
    }
}
