/*
 * Shows an alert dialog with a title, a body and up to two action buttons built from Bundle
 * arguments, and reports which button was pressed through the callbacks' onDialogAction along with
 * the controller tag. onViewCreated binds the texts and click handlers and wires left/right focus
 * between the buttons. onAttach registers the global focus listener and moves focus to the default
 * button, and a job launched from onViewCreated repeats that focus request 300 ms later. Every
 * exit path (either button or back) removes the focus listener, and detaching or back also cancels
 * the pending focus job.
 */
package nz.co.obretor.ondemand.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.analytics.updateVisibility
import app.focus.GlobalFocusListener
import com.welveza.core4.conductor.dialog.DialogControllerWithCallbacks
import com.welveza.core4.extensions.setOnDebounceClickListener
import dialog.DialogListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.common.util.blacksans_bold
import nz.co.obretor.ondemand.tv.R

class AlertDialogController(args: Bundle) : DialogControllerWithCallbacks<DialogListener>(args) {

    companion object {
        private const val DEFAULT_CODE = 0
    }

    /**
     * Missing keys fall back to empty strings, so absent arguments give empty text rather than
     * null.
     */
    private val title: String = args.getString("ARG_PARAM_TITLE", "")
    private val body: CharSequence = args.getCharSequence("ARG_PARAM_BODY", "")
    private val primaryActionText: String = args.getString("ARG_PARAM_ACTION_PRIMARY", "")
    private val secondaryActionText: String = args.getString("ARG_PARAM_ACTION_SECONDARY", "")

    private val ioScope = CoroutineScope(Dispatchers.IO)
    private val mainScope = CoroutineScope(Dispatchers.Main)
    private var focusJob: Job? = null
    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null

    /**
     * Prefers the secondary button when it is visible, otherwise the primary; if the buttons have
     * not been found yet, the safe calls make this do nothing.
     */
    fun requestDefaultFocus() {
        if (secondaryButton?.visibility == View.VISIBLE) {
            secondaryButton?.requestFocus()
        } else {
            primaryButton?.requestFocus()
        }
    }

    private val focusListener = GlobalFocusListener(this, 2)

    override fun onAttach(view: View) {
        super.onAttach(view)
        view.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        requestDefaultFocus()
    }

    override fun onDetach(view: View) {
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        focusJob?.cancel()
        super.onDetach(view)
    }

    /**
     * Returning true stops the back press from going further; the focus listener and the delayed
     * focus job are cleared before cancel(), and no action code is reported.
     */
    override fun handleBack(): Boolean { // consume back
        view?.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
        focusJob?.cancel()
        cancel()
        return true
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        findView<TextView>(R.id.dialog_alert_title).apply {
            typeface = blacksans_bold
            text = title
            updateVisibility()
        }
        findView<TextView>(R.id.dialog_alert_body).apply {
            text = body
            updateVisibility()
        }
        primaryButton = findView<Button>(R.id.dialog_actionPrimary).apply {
            text = primaryActionText.trim()
            updateVisibility()
            this.setOnDebounceClickListener {
                view.viewTreeObserver?.removeOnGlobalFocusChangeListener(
                    focusListener
                )
                dismiss()
                // The primary button reports code 0 and the secondary reports code 1; nothing is
                // reported when callbacks is null.
                callbacks?.onDialogAction(DEFAULT_CODE, this@AlertDialogController.tag)
            }
        }

        secondaryButton = findView<Button>(R.id.dialog_actionSecondary).apply {
            text = secondaryActionText.trim()
            updateVisibility()
            this.setOnDebounceClickListener {
                view.viewTreeObserver?.removeOnGlobalFocusChangeListener(
                    focusListener
                )
                dismiss()
                callbacks?.onDialogAction(DEFAULT_CODE + 1, this@AlertDialogController.tag)
            }
        }

        // With both buttons visible, pressing right on secondary moves to primary; if primary is
        // hidden, right points back at secondary itself.
        with(secondaryButton!!) {
            nextFocusRightId = when {
                primaryButton?.visibility == View.VISIBLE -> R.id.dialog_actionPrimary
                else -> R.id.dialog_actionSecondary
            }
        }

        primaryButton?.run {
            // This mirrors the rule above: left from primary reaches secondary only when secondary
            // is visible, otherwise it points back at primary.
            nextFocusLeftId = when {
                secondaryButton?.visibility == View.VISIBLE -> R.id.dialog_actionSecondary
                else -> R.id.dialog_actionPrimary
            }
        }

        // Request the default focus again shortly after the view has been created
        focusJob = ioScope.launch {
            // Waits on the IO dispatcher, then switches to Main because requestFocus touches
            // views; cancelling focusJob in onDetach or handleBack while the delay is pending
            // drops the request.
            delay(300)
            if (isActive) {
                mainScope.launch(Dispatchers.Main) {
                    requestDefaultFocus()
                }
            }
        }
    }

    override val layoutResId: Int = R.layout.controller_dialog_alert
}
