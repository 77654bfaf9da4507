/*
 * Callable that asks the controller's controls holder to show its controls, when a holder is
 * present.
 */
package nz.co.obretor.ondemand.player

class ShowControlsHolderAction(private val controller: LiveEpisodeVideoPlayerControllerTV) : () -> Unit {
    override fun invoke() {
        controller.controlsHolder?.showControls(true)
    }
}
