/*
 * Animator callback that makes the pause-ad overlay fully opaque and removes the ad background
 * from layout.
 */
package nz.co.obretor.ondemand.player

import android.animation.Animator
import android.view.View

internal class PauseAdRevealAction(
    private val controller: LiveSportVideoPlayerControllerTV
) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        controller.pauseAdOverlay?.alpha = 1f
        controller.adBackground?.visibility = View.GONE
    }
}
