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

    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Candidates are tried in order: target fragment, parent fragment, primary navigation
        // fragment, then activity or context. The first match is kept.
        var obj: Any?

        obj = castIfAssignableFrom(targetFragment, callbackClass)
        callbacks = obj as? Callbacks
        if (callbacks == null) {
            obj = castIfAssignableFrom(parentFragment, callbackClass)
            callbacks = obj as? Callbacks
        }
        if (callbacks == null) {
            obj = castIfAssignableFrom(parentFragmentManager.primaryNavigationFragment, callbackClass)
            callbacks = obj as? Callbacks
        }
        if (callbacks == null) {
            obj = castIfAssignableFrom(activity ?: context, callbackClass)
            callbacks = obj as? Callbacks
        }
        // Throws IllegalArgumentException when nothing implements callbackClass, so attach never
        // completes without callbacks.
        requireNotNull(callbacks) { "Nothing implements $callbackClass" }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the host is not referenced after detach.
        callbacks = null
    }

}
