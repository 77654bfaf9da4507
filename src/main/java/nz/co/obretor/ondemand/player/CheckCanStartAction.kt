/*
 * Callable that starts the controller's video view if it exists.
 */
package nz.co.obretor.ondemand.player

class CheckCanStartAction(private val controller: LiveEpisodeVideoPlayerControllerTV) : () -> Unit {
    override fun invoke() {
        controller.videoView?.start()
    }
}
