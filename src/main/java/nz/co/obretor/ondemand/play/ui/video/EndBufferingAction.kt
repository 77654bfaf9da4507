/*
 * Zero-argument callback that clears the presenter's buffering flag, then tells the presenter
 * buffering has ended.
 */
package nz.co.obretor.ondemand.play.ui.video

import kotlin.jvm.internal.Lambda

class EndBufferingAction(private val controller: LiveEpisodeVideoPlayerControllerNew) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        controller.playerPresenter.also {
            it.isBuffering = false
            it.onBufferingEnd()
        }
    }
}
