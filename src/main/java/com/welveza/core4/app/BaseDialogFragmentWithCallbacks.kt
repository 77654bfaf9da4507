/*
 * Finds the receiver for this dialog's callbacks when it attaches and drops it on detach, so
 * callbacks is non-null only between a successful attach and detach.
 */
package com.welveza.core4.app

import android.content.Context

import androidx.annotation.LayoutRes

import com.welveza.core4.extensions.castIfAssignableFrom

abstract class BaseDialogFragmentWithCallbacks<Callbacks>(@LayoutRes layoutResId: Int = 0) : BaseDialogFragment(layoutResId)
{
    /**
     * Abstract variable Callbacks class.
     *
     * @return Class<Callbacks>
     */
    abstract val callbackClass: Class<Callbacks>

    var callbacks: Callbacks? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Candidates are tried in order: target fragment, parent fragment, primary navigation
        // fragment, then the activity or, without one, the context. The first non-null result is
        // kept.
        callbacks = castIfAssignableFrom(targetFragment, callbackClass)
        if (callbacks == null)
            callbacks = castIfAssignableFrom(parentFragment, callbackClass)
        if (callbacks == null)
            callbacks = castIfAssignableFrom(parentFragmentManager.primaryNavigationFragment, callbackClass)
        if (callbacks == null)
            callbacks = castIfAssignableFrom(activity ?: context, callbackClass)
        // Throws IllegalArgumentException when no candidate matched.
        requireNotNull(callbacks) { "Nothing implements $callbackClass" }
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

}
