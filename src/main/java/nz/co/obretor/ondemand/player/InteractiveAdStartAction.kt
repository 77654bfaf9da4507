/*
 * Callback that deactivates the controller through ControllerUtils and then starts the player
 * unless click-to-main-asset is enabled.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.base.util.ControllerUtils

internal class InteractiveAdStartAction(
    private val controller: LiveSportVideoPlayerControllerTV
) : () -> Unit {
    override fun invoke() {
        ControllerUtils.setActive(controller, false)
        // A null wrapper counts as disabled, so playback still starts.
        if (controller.innovidWrapper?.clickToMainAssetEnabled != true) {
            controller.player?.play()
        }
    }
}
