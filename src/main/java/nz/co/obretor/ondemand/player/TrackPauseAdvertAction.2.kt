package nz.co.obretor.ondemand.player

import android.animation.Animator

class TrackPauseAdvertAction(private val controller: LiveEpisodeVideoPlayerControllerTV) : (Animator) -> Unit {

    override fun invoke(p0: Animator) {
        // Tracks only when topmost; the cast throws if presenter is another type.
        if (controller.isTopmost()) {
            (controller.presenter as LiveEpisodeVideoPlayerPresenterTV).trackPauseAdvert(2)
        }
    }
}
