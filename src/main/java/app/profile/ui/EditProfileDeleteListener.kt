package app.profile.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.callbacks.DeferredAction
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.profile.DeleteProfileController
import nz.co.obretor.ondemand.profile.EditProfileController

class EditProfileDeleteListener(val controller: DeleteProfileController): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Notify the most recent edit screen on the back stack, if any; otherwise go back to the
        // list the delete was started from (DeleteProfilesController), as long after as from Edit.
        controller.router.backstack.lastOrNull {
            it.controller is EditProfileController
        }?.controller?.let {
            val editProfileController = it as EditProfileController
            Logger.i("onProfile deleted")
            // Cancelling the earlier action first keeps at most one deferred action queued per
            // edit screen.
            editProfileController.pendingAction?.let { pendingAction ->
                editProfileController.mainHandler.removeCallbacks(pendingAction)
            }
            val pendingAction = DeferredAction(editProfileController, 27)
            editProfileController.pendingAction = pendingAction
            // Runs 2400 ms after the delete animation ends, on the edit screen's main handler.
            editProfileController.mainHandler.postDelayed(pendingAction, 2400)
        } ?: controller.view?.postDelayed({ controller.router.popController(controller) }, 2400)
    }
}
