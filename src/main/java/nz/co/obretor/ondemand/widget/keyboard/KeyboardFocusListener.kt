/*
 * When the watched input gains focus, this swaps the keyboard view's connection for a new
 * KeyboardLayoutHandler bound to that input and keyboard type. Losing focus leaves the connection
 * as it is.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.view.View

class KeyboardFocusListener(
    private val keyboardView: KeyboardFlexboxView,
    private val editText: KeyboardInputView,
    private val keyboardType: KeyboardInputView.KeyboardType
) : KeyboardInputView.SelectionListener {

    override fun onSelectionChanged(v: View, hasFocus: Boolean) {
        if(hasFocus) {
            keyboardView.connection = KeyboardLayoutHandler(keyboardView, editText, keyboardType)
        }
    }
}
