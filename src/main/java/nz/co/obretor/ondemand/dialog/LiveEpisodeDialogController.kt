/*
 * Shows a live-episode prompt with a title, a cover image and two buttons, reporting code 2 for
 * watch-from-start and code 3 for watch-live through onDialogAction along with the controller tag.
 * onViewCreated binds the views and stores the watch-from-start button, which onAttach focuses and
 * a job focuses again 300 ms after view creation. The global focus listener is added on attach and
 * removed on detach, on back, or on either button press. The delayed focus job is cancelled on
 * detach and back.
 */
package nz.co.obretor.ondemand.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.analytics.updateVisibility
import app.focus.GlobalFocusListener
import com.welveza.core4.extensions.setOnDebounceClickListener
import dialog.DialogListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.welveza.core4.conductor.dialog.DialogControllerWithCallbacks
import nz.co.obretor.ondemand.common.util.blacksans_bold
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.tv.R

class LiveEpisodeDialogController(args: Bundle) :
        DialogControllerWithCallbacks<DialogListener>(args) {


    companion object {
        private const val DEFAULT_CODE = 0
    }

    private val ioScope = CoroutineScope(Dispatchers.IO)
    private val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * Kept so that onAttach and the delayed job can focus it; it stays null until onViewCreated
     * runs, and until then the focus calls do nothing.
     */
    var watchFromStartButton: Button? = null
    private var focusJob: Job? = null
    private val focusListener = GlobalFocusListener(this, 3)

    override fun onAttach(view: View) {
        super.onAttach(view)
        view.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        watchFromStartButton?.requestFocus()
    }

    override fun onDetach(view: View) {
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        focusJob?.cancel()
        super.onDetach(view)
    }

    /**
     * Consumes the back press: clears the focus listener and the pending focus job before
     * cancel(), and reports no action code.
     */
    override fun handleBack(): Boolean {
        view?.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
        focusJob?.cancel()
        cancel()
        return true
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        findView<TextView>(R.id.live_episode_title).apply {
            typeface = blacksans_bold
            // A missing title falls back to an empty string; the cover URL has no default, so load
            // may receive null.
            text = args.getString("ARG_PARAM_TITLE", "")
            updateVisibility()
        }

        findView<ImageView>(R.id.live_episode_cover_image).apply {
            load(args.getString("ARG_PARAM_COVER_IMAGE_URL"))
        }

        watchFromStartButton = findView<Button>(R.id.live_episode_watch_from_start).apply {
            setOnDebounceClickListener {
                view.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
                dismiss()
                // With DEFAULT_CODE 0, watch-from-start sends 2 and watch-live sends 3, apart from
                // the 0 and 1 used by AlertDialogController.
                callbacks?.onDialogAction(DEFAULT_CODE + 2, this@LiveEpisodeDialogController.tag)
            }
        }

        findView<Button>(R.id.live_episode_watch_live).apply {
            setOnDebounceClickListener {
                view.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
                dismiss()
                callbacks?.onDialogAction(DEFAULT_CODE + 3, this@LiveEpisodeDialogController.tag)
            }
        }

        // Request focus on the watch-from-start button again shortly after the view has been created
        focusJob = ioScope.launch {
            // Waits off the main thread, then requests focus on Main; cancelling focusJob during
            // the delay drops the request.
            delay(300)
            if (isActive) {
                mainScope.launch(Dispatchers.Main) {
                    watchFromStartButton?.requestFocus()
                }
            }
        }
    }


    override val layoutResId: Int = R.layout.controller_live_episode_dialog
}
