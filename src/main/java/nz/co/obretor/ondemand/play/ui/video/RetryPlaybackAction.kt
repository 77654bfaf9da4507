/*
 * Invoked with no arguments, it resets the controller's player state.
 */
package nz.co.obretor.ondemand.play.ui.video

class RetryPlaybackAction(
    private val controller: VideoOnDemandPlayerControllerNew
) : () -> Unit {

    override fun invoke() {
        controller.resetPlayerState()
    }
}
