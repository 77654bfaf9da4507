/*
 * When the player is not being destroyed and the ad container is visible, hides the close-ad
 * button on the controls holder.
 */
package nz.co.obretor.ondemand.player

import android.view.View

internal class CloseButtonAction(
    private val controller: OnDemandVideoPlayerControllerTV
) : () -> Unit {
    override fun invoke() {
        if (!controller.isBeingDestroyed) {
            if (controller.adContainer?.visibility == View.VISIBLE) {
                controller.controlsHolder?.hideCloseAdButton()
            }
        }
    }
}
