/*
 * Drives an on-screen keyboard. It picks an XML key layout for the input type, shows it in the key
 * view, and turns each key code from onKey into either a layout swap or an edit of the input
 * view's text. The constructor loads the first layout, and every later switch goes through
 * loadKeyboard. Edits act at the input view's selection start, which is read fresh on each key
 * press. Edits are skipped when the view has no text object.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.inputmethodservice.Keyboard
import androidx.annotation.XmlRes
import nz.co.obretor.ondemand.tv.R

/**
 * Switches keyboard layouts and applies key presses to the input view.
 *
 * @property flexboxView the view that displays the keys
 * @property inputView the view to type into
 */
class KeyboardLayoutHandler(
    val flexboxView: KeyboardFlexboxView,
    val inputView: KeyboardInputView,
    keyboardType: KeyboardInputView.KeyboardType
) : KeyListener {
    init {
        // Load initial layout based on the input type
        @XmlRes
        val keyboardLayoutResourceId =
            when (keyboardType) {
                // Each KeyboardType maps to one starting layout; the when has no else branch, so a
                // new type needs its own entry here.
                KeyboardInputView.KeyboardType.PASSWORD -> R.xml.keyboard_password
                KeyboardInputView.KeyboardType.EMAIL -> R.xml.keyboard_email
                KeyboardInputView.KeyboardType.NAME -> R.xml.keyboard_name
                KeyboardInputView.KeyboardType.SEARCH -> R.xml.keyboard_search
            }

        loadKeyboard(keyboardLayoutResourceId)
    }

    override fun onKey(
        primaryCode: Int,
        text: CharSequence?
    ) {
        // Codes -101 to -107 only swap layouts and leave the text as it is; all other codes edit
        // the text or move the caret.
        when (primaryCode) {
            KEYCODE_EMAIL -> loadKeyboard(R.xml.keyboard_email)
            KEYCODE_EMAIL_CAPS -> loadKeyboard(R.xml.keyboard_email_caps)
            KEYCODE_EMAIL_SYMBOLS -> loadKeyboard(R.xml.keyboard_email_symbols)
            KEYCODE_PASSWORD -> loadKeyboard(R.xml.keyboard_password)
            KEYCODE_PASSWORD_CAPS -> loadKeyboard(R.xml.keyboard_password_caps)
            KEYCODE_PASSWORD_SYMBOLS -> loadKeyboard(R.xml.keyboard_password_symbols)
            KEYCODE_NAME -> loadKeyboard(R.xml.keyboard_name)
            else -> {
                val editable = inputView.text
                var start = inputView.selectionStart

                when (primaryCode) {
                    Keyboard.KEYCODE_DELETE -> {
                        if (start > 0) {
                            val end = inputView.selectionEnd
                            // Removes the selection plus the character before it: in "abc" with
                            // the caret at 2, deleting 1 to 2 removes "b". At start 0 nothing is
                            // removed, even if text is selected.
                            editable?.delete(start - 1, end)
                        }
                    }
                    Keyboard.KEYCODE_SHIFT -> {
                        // Shift key
                    }
                    KEYBOARD_SPACEBAR -> {
                        editable?.insert(start, " ")
                    }
                    KEYBOARD_RIGHT -> {
                        if (editable != null && start < editable.length) {
                            // The move starts from selectionStart, so any selection collapses to a
                            // single caret one place over.
                            inputView.setSelection(start + 1)
                        }
                    }
                    KEYBOARD_LEFT -> {
                        if (editable != null && start > 0) {
                            inputView.setSelection(start - 1)
                        }
                    }
                    KEYBOARD_CLEAR -> {
                        editable?.clear()
                    }
                    // Autocomplete keys insert the key's text
                    -1001,
                    -1002,
                    -1003,
                    -1004,
                    -1005,
                    -1006 -> {
                        editable?.insert(start, text)
                    }
                    else -> {
                        // Any other code is taken as a character value; for example, 97 inserts
                        // "a" at the caret.
                        editable?.insert(start, primaryCode.toChar().toString())
                    }
                }
            }
        }
    }

    fun loadKeyboard(@XmlRes keyboardLayoutResourceId: Int) {
        flexboxView.keyboard = KeyboardLayout(flexboxView.context, keyboardLayoutResourceId)

        flexboxView.requestInitialFocus()

        // Insert and immediately remove a space
        inputView.text?.insert(0, " ")
        // The text ends up as it was, since this removes exactly the space just inserted at index
        // 0.
        inputView.text?.delete(0, 1)
    }

    companion object {
        /**
         * These layout codes stay apart from the editing codes below and from the autocomplete
         * codes -1001 to -1006 handled in onKey.
         */
        const val KEYCODE_EMAIL = -101
        const val KEYCODE_EMAIL_CAPS = -102
        const val KEYCODE_EMAIL_SYMBOLS = -103
        const val KEYCODE_PASSWORD = -104
        const val KEYCODE_PASSWORD_CAPS = -105
        const val KEYCODE_PASSWORD_SYMBOLS = -106
        const val KEYCODE_NAME = -107
        const val KEYBOARD_LEFT = -10001
        const val KEYBOARD_RIGHT = -10002
        const val KEYBOARD_SPACEBAR = -10003
        const val KEYBOARD_CLEAR = -10004
    }
}
