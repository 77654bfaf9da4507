/*
 * Base presenter that holds a nullable view and a bag of keyed objects. attachView stores a new
 * view and calls onViewAttached when canInvokeOnViewAttached allows it. detachView marks later
 * attaches as not first, closes every Closeable in the bag through clear, notifies onViewDetached
 * and drops the view. getOrSetTag builds or replaces a bag entry under a lock, and closes it at
 * once when no view is attached.
 */
package com.welveza.core4.mvp

import android.os.Bundle
import androidx.annotation.CallSuper
import java.io.Closeable

abstract class MvpPresenter<View> {

    private val bagOfTags = HashMap<String, Any>()

    /**
     * Setting it directly does not fire onViewAttached or onViewDetached.
     */
    var view: View? = null
    var isFirstAttach : Boolean = true
        private set

    open fun canInvokeOnViewAttached(): Boolean = isViewAttached()

    open fun clear() {
        closeAll()
    }

    @CallSuper
    open fun onRestoreState(state: Bundle) {
        isFirstAttach = false
        // Implementation optional
    }

    open fun handleBack() = false

    /**
     * Perform save of important state
     *
     * Hook for implementers
     *
     */
    open fun onSaveState(state: Bundle) {
        // do nothing; implenentation optional
    }

    /**
     * updateFn receives the current entry, or null when it is absent or of another type, and runs
     * while the lock is held.
     */
    @Suppress("UNCHECKED_CAST")
    open fun <T> getOrSetTag(key: String, updateFn: (T?) -> T): T {
        val existing: T?
        val updated: T
        synchronized(bagOfTags) {
            existing = bagOfTags[key] as? T
            updated = updateFn.invoke(existing)
            bagOfTags[key] = updated as Any
        }

        // if view not attached, close the returned object right away
        if (!isViewAttached()) {
            close(updated)
        }
        return updated
    }

    private fun closeAll() {
        kotlin.synchronized(bagOfTags) {
            for (value in bagOfTags.values) {
                close(value)
            }
        }
    }

    private fun <T> close(value: T?) {
        when (value) {
            null -> Unit
            is Closeable -> value.close()
        }
    }

    /**
     * Matching is by identity, so attaching the same instance again does nothing.
     */
    fun attachView(view: View) {
        if (this.view !== view) {
            this.view = view

            if (canInvokeOnViewAttached()) {
                onViewAttached()
            }
        }
    }

    fun detachView() {
        isFirstAttach = false
        clear()
        this.view?.let { onViewDetached(it) }
        this.view = null
    }

    abstract fun onViewAttached()

    open fun onViewDetached(view: View) {
        // do nothing; implementation optional
    }

    fun isViewAttached() = view != null

}
