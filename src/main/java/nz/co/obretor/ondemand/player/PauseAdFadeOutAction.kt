/*
 * Animator callback that hides the controller's ad web view by zeroing its alpha and setting it
 * GONE, skipping a null view.
 */
package nz.co.obretor.ondemand.player

import android.animation.Animator
import android.view.View

class PauseAdFadeOutAction(private val controller: LiveEpisodeVideoPlayerControllerTV) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        controller.adWebView?.alpha = 0f
        controller.adWebView?.visibility = View.GONE
    }
}
