/*
 * Gives a dialog typed callbacks by casting its target controller to Callbacks on each attach and
 * clearing them on detach, so they exist only while the view is attached.
 */
package com.welveza.core4.conductor.dialog

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper

abstract class DialogControllerWithCallbacks<Callbacks : Any?>(args: Bundle) : DialogController(args)
{
    // properties --------------------------------------------------------------------------------

    /** Optional callbacks to be invoked by this dialog if needed. */
    var callbacks: Callbacks? = null

    // methods --------------------------------------------------------------------------------

    override fun onAttach(view: View) {
        super.onAttach(view)

        val targetController = this.targetController
        if (targetController != null) {
            // The cast is unchecked because of type erasure, so a target of the wrong type fails
            // only when a callback is used.
            @Suppress("UNCHECKED_CAST")
            this.callbacks = targetController as Callbacks
        }
    }

    @CallSuper
    override fun onDetach(view: View) {
        super.onDetach(view)
        this.callbacks = null
    }
}
