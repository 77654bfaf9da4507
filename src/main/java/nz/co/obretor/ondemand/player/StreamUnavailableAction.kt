/*
 * Callable that asks the controller to show its stream-unavailable dialog.
 */
package nz.co.obretor.ondemand.player

class StreamUnavailableAction(private val controller: LiveEpisodeVideoPlayerControllerTV) : () -> Unit  {
    override fun invoke() {
        controller.showStreamUnavailableDialog()
    }
}
