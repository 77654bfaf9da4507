/*
 * Animator callback that resets the pause ad view to full opacity and removes the ad background
 * from layout, skipping null views.
 */
package nz.co.obretor.ondemand.player

import android.animation.Animator
import android.view.View

class PauseAdRestoreAction(private val controller: LiveEpisodeVideoPlayerControllerTV) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        controller.onPauseAdView?.alpha = 1f
        controller.adBackgroundView?.visibility = View.GONE
    }
}
