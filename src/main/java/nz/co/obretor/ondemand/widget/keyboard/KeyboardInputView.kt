/*
 * Lets a text field be driven by an on-screen KeyboardView instead of the system keyboard,
 * treating its selected state as focus. bindKeyboard configures the field and installs a
 * FocusListener, then sets the selected state. setSelected reports that state to the listener, and
 * a selected field gives the keyboard a new KeyboardInputConnection.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText

class KeyboardInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = DEFAULT_STYLE,
    defStyleRes: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {

    enum class KeyboardType {
        EMAIL,
        PASSWORD,
        NAME,
        SEARCH,
    }

    companion object {
        private const val DEFAULT_STYLE = 0
    }

    private class FocusListener(
        private val keyboardView: KeyboardView,
        private val inputView: KeyboardInputView,
        private val keyboardType: KeyboardType
    ) : SelectionListener {

        /**
         * Deselection does nothing, so the keyboard keeps the last selected field's connection
         * until another field is selected.
         */
        override fun onSelectionChanged(view: View, isSelected: Boolean) {
            if (isSelected) {
                keyboardView.connection = KeyboardInputConnection(
                    keyboardView,
                    inputView,
                    keyboardType
                )
            }
        }
    }

    fun bindKeyboard(
        editText: KeyboardInputView,
        keyboardView: KeyboardView,
        focused: Boolean,
        keyboardType: KeyboardType
    ) {
        // The listener is assigned before isSelected is set, so the initial selected state already
        // reaches FocusListener.
        editText.isFocusable = false
        editText.setTextIsSelectable(true)
        editText.setOnTouchListener(HideKeyboardOnTouchListener(editText))
        editText.setOnClickListener(HideKeyboardOnClickListener(editText))
        editText.setOnLongClickListener(HideKeyboardOnLongClickListener(editText))
        editText.listener = FocusListener(
            keyboardView,
            this,
            keyboardType
        )
        editText.isSelected = focused
    }

    var listener: SelectionListener? = null

    interface SelectionListener {
        fun onSelectionChanged(view: View, isSelected: Boolean)
    }

    /**
     * Code that asks whether the field is focused gets its selected state instead.
     */
    override fun isFocused(): Boolean = isSelected

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // The listener runs after super, so it sees the updated selected state.
        listener?.onSelectionChanged(this, selected)
    }
}
