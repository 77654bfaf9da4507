/*
 * Turns key codes from a KeyboardView into edits of a KeyboardInputView. Construction picks the
 * starting XML layout from the keyboard type and loads it. After that, onKey either swaps the
 * layout for a layout-switch code or edits the text at the selection start. Each layout swap
 * rebuilds the keyboard view's keys, refocuses a key, and inserts and then removes a leading space
 * in the input.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.inputmethodservice.Keyboard
import androidx.annotation.XmlRes
import nz.co.obretor.ondemand.tv.R

class KeyboardInputConnection(private val keyboardView: KeyboardView, private val editText: KeyboardInputView, keyboardType: KeyboardInputView.KeyboardType) : KeyListener {

    init {
        val layout = when (keyboardType) {
            KeyboardInputView.KeyboardType.NAME -> R.xml.keyboard_name
            KeyboardInputView.KeyboardType.SEARCH -> R.xml.keyboard_search
            KeyboardInputView.KeyboardType.PASSWORD -> R.xml.keyboard_password
            KeyboardInputView.KeyboardType.EMAIL -> R.xml.keyboard_email
        }

        setKeyboardLayout(layout)
    }


    override fun onKey(code: Int, param: CharSequence?) {
        // Codes -101 to -107 only switch layouts: a match loads the new layout and returns before
        // any text edit.
        val keyboardChange: Int? = when(code) {
            KEY_EMAIL -> R.xml.keyboard_email
            KEY_EMAIL_CAPS -> R.xml.keyboard_email_caps
            KEY_EMAIL_SYMBOLS -> R.xml.keyboard_email_symbols
            KEY_PASSWORD -> R.xml.keyboard_password
            KEY_PASSWORD_CAPS -> R.xml.keyboard_password_caps
            KEY_PASSWORD_SYMBOLS -> R.xml.keyboard_password_symbols
            KEY_NAME -> R.xml.keyboard_name
            else -> null
        }
        keyboardChange?.let{
            setKeyboardLayout(it)
            return
        }

        editText.run {
            val editable = text
            val start = selectionStart
            when (code) {
                Keyboard.KEYCODE_SHIFT -> {
                    // Do nothing.
                }
                // Removes the character before the start plus any selection, so start 3 and end 5
                // deletes indices 2 to 4. At start 0 nothing is removed, even with a selection.
                Keyboard.KEYCODE_DELETE -> {
                    if (start > 0) {
                        val end = selectionEnd
                        editable?.delete(start - 1, end)
                    }
                }
                // Clear all text
                KeyboardLayoutHandler.KEYBOARD_CLEAR -> {
                    editable?.clear()
                }
                // Space
                KeyboardLayoutHandler.KEYBOARD_SPACEBAR -> {
                    editable?.insert(start, " ")
                }
                // Move the cursor right
                KeyboardLayoutHandler.KEYBOARD_RIGHT -> {
                    // Cursor moves are clamped, right at the text length and left at 0. Both
                    // collapse any selection to a single cursor at start plus or minus one.
                    if (editable != null && start < editable.length) {
                        setSelection(start + 1)
                    }
                }
                // Move the cursor left
                KeyboardLayoutHandler.KEYBOARD_LEFT -> {
                    if (editable != null && start > 0) {
                        setSelection(start - 1)
                    }
                }
                else -> {
                    // The listed codes insert the key's label text. Any other code is inserted as
                    // the character with that code value, so 97 inserts "a".
                    when(code) {
                        // Keys that insert their label text
                        -1006, -1005, -1004, -1003, -1002, -1001 ->
                            editable?.insert(start, param)
                        else -> editable?.insert(start, code.toChar().toString())
                    }
                }
            }
        }
    }

    /**
     * Assigning keyboard makes the view discard and rebuild all its key views. focusFirstKey then
     * focuses the remembered key, or the first key if none is remembered.
     */
    fun setKeyboardLayout(@XmlRes layout: Int) {
        keyboardView.run {
            keyboard = KeyboardLayout(context, layout)
            focusFirstKey()
        }

        // The text ends unchanged, but two edits run. Nothing happens when text is null.
        editText.run {
            // Insert and immediately remove a leading space
            text?.insert(0, " ")
            text?.delete(0, 1)
        }
    }

    companion object {
        const val KEY_EMAIL = -101
        const val KEY_EMAIL_SYMBOLS = -103
        const val KEY_EMAIL_CAPS = -102
        const val KEY_PASSWORD = -104
        const val KEY_PASSWORD_SYMBOLS = -106
        const val KEY_PASSWORD_CAPS = -105
        const val KEY_NAME = -107
    }
}
