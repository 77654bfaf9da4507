package nz.co.obretor.ondemand.player

import android.animation.Animator

@Suppress("UNCHECKED_CAST")
private class TrackPauseAdvertAction(
    private val controller: BaseUniversalVideoPlayerControllerTV<*, *>
) : (Animator) -> Unit {

    override fun invoke(p1: Animator) {
        // Tracks only when not suppressed and this controller is on top.
        if (!controller.isSuppressed) {
            if (controller.isControllerOnTop()) {
                controller.presenter.trackPauseAdvert(2)
            }
        }
    }
}
