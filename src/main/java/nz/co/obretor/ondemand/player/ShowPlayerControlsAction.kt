/*
 * A no-argument callback that asks the controls holder to show its controls with true; a null
 * holder does nothing.
 */
package nz.co.obretor.ondemand.player

private class ShowPlayerControlsAction(
    private val controller: BaseUniversalVideoPlayerControllerTV<*, *>
) : () -> Unit {

    override fun invoke() {
        controller.controlsHolder?.showControls(true)
    }
}
