package nz.co.obretor.ondemand.player

import android.view.View

private class ShowCloseButtonAction(
    private val controller: BaseUniversalVideoPlayerControllerTV<*, *>
) : () -> Unit {

    override fun invoke() {
        // Skipped during teardown, and when the ad container is hidden or null.
        if (!controller.isBeingDestroyed()) {
            if (controller.adContainer?.visibility == View.VISIBLE) {
                controller.controlsHolder?.showCloseButton()
            }
        }
    }
}
