package nz.co.obretor.ondemand.player

import android.view.View

class ShowCloseButtonAction(private val controller: LiveEpisodeVideoPlayerControllerTV) : () -> Unit {
    override fun invoke() {
        if (!controller.isBeingDestroyed) {
            val ad = controller.adContainer
            // A null adContainer counts as hidden, so no close button appears.
            if (ad?.visibility == View.VISIBLE) {
                controller.controlsHolder?.showCloseButton()
            }
        }
    }
}
