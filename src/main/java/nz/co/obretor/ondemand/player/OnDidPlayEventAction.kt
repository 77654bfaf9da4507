/*
 * Updates the controls' play/pause buttons with true after a did-play event.
 */
package nz.co.obretor.ondemand.player

internal class OnDidPlayEventAction(
    private val controller: OnDemandVideoPlayerControllerTV
) : () -> Unit {
    override fun invoke() {
        controller.controlsHolder?.updatePlayPauseButtons(true)
    }
}
