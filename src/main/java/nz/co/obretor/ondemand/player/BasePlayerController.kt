package nz.co.obretor.ondemand.player

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.player.IdFlagEvent
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.util.TaglessAdHelper.AdOnPauseError

/**
 * Base Player Controller
 */
abstract class BasePlayerController<Presenter : BasePlayerPresenter<ViewState, Presenter>, ViewState> @JvmOverloads constructor(
    bundle: Bundle = Bundle.EMPTY
) : BaseTVController<Presenter, ViewState>(bundle) {

    /**
     * Flag indicating HDCP error has been shown
     */
    private var hdcpErrorShown: Boolean = false
    /**
     * Flag if a dialog has been shown during the playback period.
     */
    private var dialogShown = false

    /**
     * Dismiss specified dialog
     *
     * @param tag Tag of dialog to dismiss
     */
    final override fun dismissDialog(tag: String?) {
        // Dismissing the no-network dialog also clears the HDCP error; dismissing any other tag
        // clears the no-network dialog. This way at most one of the two stays on screen.
        if (tag == "tagNoActiveNetwork")
            popControllerWithTag("tagHDCPError")
        else
            popControllerWithTag("tagNoActiveNetwork")

        // The generic error dialog is cleared unless it is the tag being dismissed. In that case
        // super handles it.
        if (tag != "DIALOG_GENERIC_ERROR_TAG") {
            popControllerWithTag("DIALOG_GENERIC_ERROR_TAG")
        }

        // Runs after the pops above, so super sees the requested tag last.
        super.dismissDialog(tag)
    }

    /**
     * Show HDCP error
     */
    @Synchronized
    fun showHdcpError() {
        // onPlaybackBlocked runs at most once per controller. Repeat calls still reset the
        // position and replace the dialog.
        if (!hdcpErrorShown) {
            hdcpErrorShown = true
            onPlaybackBlocked()
        }

        // Clearing the old HDCP dialog first stops repeated errors from stacking copies. Through
        // dismissDialog it also pops the no-network and generic error dialogs.
        setLoaderVisible(0, false)
        dismissDialog("tagHDCPError")

        // With no resources, no dialog is shown, but playback is still blocked and rewound.
        resources?.apply {
            showDialog(
                title = getString(R.string.hdcp_error_title),
                body = getText(R.string.hdcp_error_description),
                actionPrimary = getString(R.string.error_close),
                tag = "tagHDCPError"
            )
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        // Records when the player should be refreshed if the app stays in the background.
        presenter.updateDeadline()
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // isDeadlinePassed also clears the deadline, so a second resume without a pause never
        // closes the player.
        if (presenter.isDeadlinePassed()) {
            dismissSelf()
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        PreferencesHelper.clearTrackingReference()
    }

    override fun onDetach(view: View) {
        // Reports whether any dialog appeared during playback. The flag is only ever set to true
        // in this class.
        OnDemandApp.shared.bus.post(IdFlagEvent(presenter.getVideoId(), dialogShown))
        presenter.updateDeadline()
        super.onDetach(view)
    }

    override fun onDialogDismissed(tag: String) {
        when (tag) {
            "tagHDCPError" -> dismissSelf()
        }
    }

    /**
     * Show a dialog with the specified content
     *
     * @param title The title of the dialog.
     * @param body The body description of the dialog.
     * @param actionPrimary The primary action of the dialog.
     * @param actionSecondary The secondary action of the dialog.
     */
    final override fun showDialog(
        title: String,
        body: CharSequence,
        actionPrimary: String,
        actionSecondary: String,
        tag: String,
        cancelable: Boolean
    ) {
        // Every dialog routed through this override counts, including the HDCP and error dialogs.
        dialogShown = true
        super.showDialog(title, body, actionPrimary, actionSecondary, tag, cancelable)
    }

    override fun onDialogAction(action: Int, tag: String) {
        // The HDCP error closes the player whatever action is chosen.
        if (tag == "tagHDCPError") {
            dismissSelf()
            return
        }

        when (tag) {
            "DIALOG_GENERIC_ERROR_TAG", "tagNoActiveNetwork", "DIALOG_GQL_NOT_FOUND", "DIALOG_GQL_UNKNOWN", "DIALOG_GQL_DENIED" -> when (action) {
                // Action 0 closes the player and 1 goes to onDialogPrimaryAction. Any other action
                // value is ignored for these tags.
                0 -> dismissSelf()
                1 -> onDialogPrimaryAction(tag)
            }
            else -> super.onDialogAction(action, tag)
        }
    }

    /**
     * Override this to do anything when playback is blocked, e.g stop audio
     */
    protected abstract fun onPlaybackBlocked()

    companion object {
        /**
         * Report AOP error
         * @param error The AOP error to report
         */
        @JvmStatic
        fun reportAopError(error: AdOnPauseError) {
            // Codes 1 to 3 map to typed errors that keep the message. Any other code records the
            // error's toString instead.
            val aopError = when (error.code) {
                1 -> InvalidAOPTargetingError(error.message)
                2 -> AOPNetworkError(error.message)
                3 -> NoFillAOPError(error.message)
                else -> AOPError(error.toString())
            }

            FirebaseCrashlytics.getInstance().recordException(aopError)
        }
    }
}
