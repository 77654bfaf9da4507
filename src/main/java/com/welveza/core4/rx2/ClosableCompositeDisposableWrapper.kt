/*
 * Lazily holds one CompositeDisposable under a lock. Closing disposes and drops it, so the next
 * read builds a new one.
 */
package com.welveza.core4.rx2

import io.reactivex.disposables.CompositeDisposable
import java.io.Closeable

class ClosableCompositeDisposableWrapper(private val recreateWhenDisposed: Boolean = false) : Closeable {
    private var _compositeDisposable: CompositeDisposable? = null
    override fun close() {
        synchronized(this) {
            _compositeDisposable?.dispose(); _compositeDisposable = null
        }
    }

    val compositeDisposable get() = synchronized(this) {
        return@synchronized _compositeDisposable?.let {
            // A disposed instance is replaced only if recreateWhenDisposed is true; otherwise it
            // is returned unchanged.
            return@let if(recreateWhenDisposed && it.isDisposed) CompositeDisposable().also { _compositeDisposable = it } else it
        } ?: CompositeDisposable().also { _compositeDisposable = it }
    }
}
