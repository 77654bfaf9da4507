/*
 * Turns an EditText's text changes into one shared Observable that is stored on the view.
 */
package com.welveza.core4.extensions

import android.widget.EditText
import com.welveza.core4.R
import com.welveza.core4.widget.support.SimpleTextWatcher
import io.reactivex.Observable

/**
 * Returns a cached [Observable] of the [EditText]'s text changes
 */
inline fun EditText.observeText(): Observable<CharSequence> {
    // The tag keeps one shared Observable per view, so later calls return it instead of adding
    // more watchers.
    return getTag(R.id.viewTag_textObservable) as? Observable<CharSequence> ?: Observable.create<CharSequence>({ emitter ->
        emitter.onNext(text)
        if(!emitter.isDisposed) {
            val listener = SimpleTextWatcher(afterTextChanged = { emitter.onNext(text) })
            addTextChangedListener(listener)
            // The watcher is removed when the subscription ends.
            emitter.setCancellable { removeTextChangedListener(listener) }
        }
    }).share().also { setTag(R.id.viewTag_textObservable, it) }
}
