/*
 * No-argument callback forcing auto-hiding of the player controls; it does nothing when
 * controlsHolder is null.
 */
package nz.co.obretor.ondemand.player

internal class ControlsHolderAction(
    private val controller: LiveSportVideoPlayerControllerTV
) : () -> Unit {
    override fun invoke() {
        controller.controlsHolder?.forceControlsAutoHiding(true)
    }
}
