/*
 * Handles the buttons and cancellation of error dialogs by tag. Cancelling a generic or GraphQL
 * error dialog closes it and also pops this controller off the router. On the GraphQL dialogs,
 * button 1 runs the primary action and button 0 acts as a cancel. Any other tag falls back to the
 * base handling.
 */
package nz.co.obretor.ondemand.base

import android.os.Bundle

abstract class BaseTVDialogController<Presenter : ErrorHandlingPresenter<ViewState, Presenter>, ViewState>(
    bundle: Bundle = Bundle.EMPTY
) : BaseTVController<Presenter, ViewState>(bundle) {

    /**
     * Both cancel branches pop this controller after the dialog, so cancelling an error leaves the
     * failed screen as well as the dialog. Any other tag is ignored.
     */
    override fun onDialogCancelled(tag: String) {
        when (tag) {
            DIALOG_GENERIC_ERROR_TAG -> {
                dismissDialog(null)
                router.popCurrentController()
            }
            DIALOG_GQL_NOT_FOUND,
            DIALOG_GQL_UNKNOWN,
            DIALOG_GQL_DENIED -> {
                // GraphQL dialogs are removed by their tag, while the generic one goes through
                // dismissDialog.
                popControllerWithTag(tag)
                router.popCurrentController()
            }
        }
    }

    override fun onDialogDismissed(tag: String) {
        // Nothing to do.
    }

    override fun onDialogAction(buttonNumber: Int, tag: String) {
        when (tag) {
            DIALOG_GQL_NOT_FOUND,
            DIALOG_GQL_UNKNOWN,
            DIALOG_GQL_DENIED -> {
                // Button 0 goes through onDialogCancelled, so it also pops this controller. Any
                // other button number does nothing.
                when (buttonNumber) {
                    1 -> onDialogPrimaryAction(tag)
                    0 -> onDialogCancelled(tag)
                }
            }
            else -> super.onDialogAction(buttonNumber, tag)
        }
    }

    companion object {
        /**
         * Tags are matched by string equality in the when branches, so these values must stay
         * distinct.
         */
        const val DIALOG_GENERIC_ERROR_TAG = "DIALOG_GENERIC_ERROR_TAG"
        const val DIALOG_GQL_NOT_FOUND = "DIALOG_GQL_NOT_FOUND"
        const val DIALOG_GQL_UNKNOWN = "DIALOG_GQL_UNKNOWN"
        const val DIALOG_GQL_DENIED = "DIALOG_GQL_DENIED"
    }
}
