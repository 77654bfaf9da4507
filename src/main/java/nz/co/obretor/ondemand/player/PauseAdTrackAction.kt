/*
 * Animator callback that calls trackPauseAdvert(2) on the presenter, but only while the pause ad
 * isn't suppressed and the controller is active.
 */
package nz.co.obretor.ondemand.player

import android.animation.Animator

internal class PauseAdTrackAction(
    private val controller: LiveSportVideoPlayerControllerTV
) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        if (!controller.pauseAdSuppressed && controller.isActiveController) {
            (controller.getPresenter() as LiveSportVideoPlayerPresenterTV).trackPauseAdvert(2)
        }
    }
}
