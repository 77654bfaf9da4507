package nz.co.obretor.ondemand.play.ui.views.loadingoverlay

import android.animation.Animator
import android.view.View

// Runs when the fade-out animation ends: hides the overlay, then notifies the caller.
class HideOverlayEndListener(val overlay: LoadingOverlayViewImplementation, val onEnd: () -> Unit) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        // Hidden before onEnd runs, so the callback always sees an invisible overlay.
        overlay.visibility = View.INVISIBLE
        onEnd()
    }
}
