/*
 * Collects dialog arguments into one Bundle under private keys and hands that Bundle to
 * AlertDialogController when show is called. Setters may run in any order before show, and a later
 * call for the same key replaces the earlier value.
 */
package dialog

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import nz.co.obretor.ondemand.dialog.AlertDialogController

class AlertDialogBuilder {

    companion object {

        private const val ARG_TAG = "ARG_TAG"
        
        private const val ARG_PARAM_TITLE = "ARG_PARAM_TITLE"
        
        private const val ARG_PARAM_BODY = "ARG_PARAM_BODY"
        
        private const val ARG_PARAM_ACTION_PRIMARY = "ARG_PARAM_ACTION_PRIMARY"
        
        private const val ARG_PARAM_ACTION_SECONDARY = "ARG_PARAM_ACTION_SECONDARY"
    }

    /**
     * Public and mutable, so callers can also read or add entries directly alongside the setters.
     */
    val args = Bundle()

    fun setBody(body: CharSequence) {
        args.putCharSequence(ARG_PARAM_BODY, body)
    }

    fun setPrimaryAction(primaryAction: CharSequence?) {
        // Null or empty labels are skipped, which leaves any label set earlier in place instead of
        // clearing it.
        if (primaryAction?.isNotEmpty() == true) {
            args.putCharSequence(ARG_PARAM_ACTION_PRIMARY, primaryAction)
        }
    }

    fun setSecondaryAction(secondaryAction: CharSequence?) {
        if (secondaryAction?.isNotEmpty() == true) {
            args.putCharSequence(ARG_PARAM_ACTION_SECONDARY, secondaryAction)
        }
    }

    fun setTag(tag: String) {
        args.putString(ARG_TAG, tag)
    }

    fun setTitle(title: CharSequence) {
        args.putCharSequence(ARG_PARAM_TITLE, title)
    }

    fun show(targetController: Controller) {
        AlertDialogController(args).show(targetController)
    }
}
