/*
 * Builds and shows a two-button error dialog for one controller, then listens on the default
 * EventBus for that dialog's answer. It passes the answer on once and then unregisters.
 */
package nz.co.obretor.ondemand.play.ui.addprofile

import androidx.appcompat.app.AppCompatActivity
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.dialog.AlertDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Shows the generic error dialog for a controller and hands the user's answer (button 1 retries,
 * button 2 cancels) to the controller's handleAlertDialogEvent.
 */
class ErrorAlertDialogController {

    /**
     * Set only while a dialog is waiting for its answer. It is cleared after the answer is passed
     * on.
     */
    private var controller: BaseController? = null

    fun showDialogErrorOccurred(controller: BaseController) {
        // Without an AppCompatActivity no dialog is shown and no controller is kept.
        val activity = controller.activity as? AppCompatActivity ?: return
        this.controller = controller
        val dialog = AlertDialog.Builder()
                .addButton(1, R.string.generic_error_try_again)
                .addButton(2, R.string.dialog_cancel, AlertDialog.BUTTON_SECONDARY)
                .apply {
                    titleResId = R.string.generic_error_title
                    contentResId = R.string.generic_error_description
                }
                .build()
        // Registers only when showIn reports the dialog shown, so nothing subscribes for an answer
        // that cannot arrive.
        if (dialog.showIn(activity, TAG)) EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(event: AlertDialogEvent) {
        // Answers from other dialogs are ignored. Unregistering before forwarding means each shown
        // dialog's answer reaches the controller at most once.
        if (!event.matchesTag(TAG)) return
        EventBus.getDefault().unregister(this)
        controller?.handleAlertDialogEvent(event)
        controller = null
    }

    companion object {
        const val TAG = "ErrorAlertDialogController"
    }
}
