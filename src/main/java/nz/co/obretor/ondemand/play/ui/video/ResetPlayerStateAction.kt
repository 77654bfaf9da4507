/*
 * Zero-argument callback that just asks the controller to reset its player state.
 */
package nz.co.obretor.ondemand.play.ui.video

import kotlin.jvm.internal.Lambda

class ResetPlayerStateAction(private val controller: LiveEpisodeVideoPlayerControllerNew) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        controller.resetPlayerState()
    }
}
