/*
 * Gives a fragment a typed reference to the object implementing its callback interface, looked up
 * in onAttach and cleared in onDetach.
 */
package com.welveza.core4.app

import android.content.Context

import androidx.annotation.LayoutRes

import com.welveza.core4.extensions.castIfAssignableFrom

abstract class BaseFragmentWithCallbacks<Callbacks> : BaseFragment
{
    /**
     * Default constructor.
     */
    constructor(): super()

    /**
     * A fragment with function to set the content layout.
     *
     * @param contentLayoutId int
     */
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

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

        // The search order is target fragment, parent fragment, the parent manager's primary
        // navigation fragment, then the activity, falling back to the context when activity is
        // null. Each later step runs only while callbacks is still null.
        callbacks = castIfAssignableFrom(targetFragment, callbackClass)
        if (callbacks == null) {
            callbacks = castIfAssignableFrom(parentFragment, callbackClass)
        }
        if (callbacks == null) {
            callbacks = castIfAssignableFrom(parentFragmentManager.primaryNavigationFragment, callbackClass)
        }
        if (callbacks == null) {
            callbacks = castIfAssignableFrom(activity ?: context, callbackClass)
        }
        // Fails the attach with IllegalArgumentException, naming callbackClass, if nothing
        // matched.
        requireNotNull(callbacks) { "Nothing implements $callbackClass" }
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

}
