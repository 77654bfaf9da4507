/*
 * Extension helpers for EditText: single-callback text watchers, focus handoff, IME action
 * handling and text replacement that keeps the cursor. update saves the selection before running
 * its block and restores it in finally, so setString and other edits keep a sensible cursor even
 * if the block throws.
 */
@file:JvmName("EditTextUtil")

package com.welveza.core4.extensions

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

/**
 * Returns the registered watcher so it can be removed later; the two other callbacks do nothing.
 */
fun EditText.addAfterTextChangedListener(callback: (Editable) -> Unit) = object : TextWatcher {
    override fun afterTextChanged(s: Editable) = callback(s)
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}.apply { addTextChangedListener(this) }

fun EditText.addBeforeTextChangedListener(callback: (CharSequence, Int, Int, Int) -> Unit) = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = callback(s, start, count, after)
    override fun afterTextChanged(s: Editable) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}.apply { addTextChangedListener(this) }

fun EditText.addOnTextChangedListener(callback: (CharSequence, Int, Int, Int) -> Unit) = object : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = callback(s, start, before, count)
    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
}.apply { addTextChangedListener(this) }

fun EditText.clearFocus(viewToGiveFocus: View) {
    hideKeyboard()
    // With focusability off, this field cannot hold focus while viewToGiveFocus requests it; both
    // flags end as true whatever they were before.
    isFocusableInTouchMode = false
    isFocusable = false
    viewToGiveFocus.requestFocus()
    isFocusableInTouchMode = true
    isFocusable = true
}

val EditText.string: String get() = text.toString()

fun EditText.restoreSelectionState(state: SelectionState) {
    val count = length()
    // When state.atEnd is set and the text grew, the cursor follows the end: length 3 to 5 puts it
    // at 5; otherwise old offsets are clamped to the new length.
    if (count > state.length && state.atEnd) {
        setSelection(count, count)

    } else {
        setSelection(count.coerceAtMost(state.selStart), count.coerceAtMost(state.selEnd))
    }
}

fun EditText.saveSelectionState(): SelectionState = SelectionState(length(), selectionStart, selectionEnd)

inline fun EditText.setDoneActionListener(captureNext: Boolean = true, crossinline callback: () -> Boolean) = setOnEditorActionListener { _, actionId, _ ->
    when (actionId) {
        EditorInfo.IME_ACTION_DONE -> callback()
        // Returning false leaves the action unconsumed for default handling.
        EditorInfo.IME_ACTION_NEXT -> if (captureNext) callback() else false
        EditorInfo.IME_ACTION_SEND -> callback()
        else -> false
    }
}

fun EditText.setString(text: String) {
    // Equal text is skipped so setText and its watchers do not run for nothing.
    if (text != this.text.toString()) {
        update { it.setText(text, TextView.BufferType.NORMAL) }
    }
}

fun EditText.update(block: (EditText) -> Unit) {
    val state = saveSelectionState()
    try {
        block(this)
    } finally {
        restoreSelectionState(state)
    }
}
