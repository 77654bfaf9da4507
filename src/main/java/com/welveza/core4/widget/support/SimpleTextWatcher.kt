/*
 * Adapts Android's TextWatcher to three optional lambdas, passing each callback's arguments
 * unchanged to its matching lambda and doing nothing when that lambda is null.
 */
package com.welveza.core4.widget.support

import android.text.Editable
import android.text.TextWatcher

/**
 * A simplified text watcher
 */
class SimpleTextWatcher(
    private val beforeTextChanged: ((CharSequence, Int, Int, Int)->Unit)? = null,
    private val onTextChanged: ((CharSequence, Int, Int, Int)->Unit)? = null,
    private val afterTextChanged: ((Editable)->Unit)? = null): TextWatcher {
    override fun afterTextChanged(s: Editable) {
        afterTextChanged?.let { it(s) }
    }
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        beforeTextChanged?.let {
            it(s, start, count, after)
        }
    }
    /**
     * The lambda receives the before count third and the new count fourth, unlike
     * beforeTextChanged, which passes count then after.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        onTextChanged?.let {
            it(s, start, before, count)
        }
    }
}
