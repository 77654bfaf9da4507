/*
 * Invoked with no arguments, it clears the presenter's picture-in-picture flag and its pending
 * state.
 */
package nz.co.obretor.ondemand.play.ui.video

class ClearWarningAction(
    private val controller: VideoOnDemandPlayerControllerNew
) : () -> Unit {

    override fun invoke() {
        val presenter = controller.playerPresenter
        presenter.inPip = false
        presenter.clearPending()
    }
}
