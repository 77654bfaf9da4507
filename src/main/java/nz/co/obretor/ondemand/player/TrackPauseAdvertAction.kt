/*
 * An Animator callback that reports a pause-advert tracking event, with argument 2, through the
 * controller's presenter. Each constructor builds the gating check for its controller type into
 * the stored lambda, so invoke only runs that lambda and ignores the animator.
 */
package nz.co.obretor.ondemand.player

import android.animation.Animator

class TrackPauseAdvertAction private constructor(private val track: () -> Unit) : (Animator) -> Unit {

    /**
     * Base controllers track only when not suppressed and on top.
     */
    constructor(controller: BaseUniversalVideoPlayerControllerTV<*, *>) : this({
        if (!controller.isSuppressed) {
            if (controller.isControllerOnTop) {
                controller.presenter.trackPauseAdvert(2)
            }
        }
    })

    /**
     * Live-episode controllers have no suppression check.
     */
    constructor(controller: LiveEpisodeVideoPlayerControllerTV) : this({
        // Tracks only when topmost.
        if (controller.isTopmost()) {
            controller.presenter.trackPauseAdvert(2)
        }
    })

    override fun invoke(animator: Animator) {
        track()
    }
}
