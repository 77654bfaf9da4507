/*
 * On a long click, calls hideKeyboard on the target's context only when the target is a
 * NewKeyboardView or KeyboardInputView, and always reports the event as consumed.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.view.View
import com.welveza.core4.extensions.hideKeyboard

class HideKeyboardOnLongClickListener(private val target: View) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        when(target) {
            is NewKeyboardView -> target.context.hideKeyboard()
            is KeyboardInputView -> target.context.hideKeyboard()
        }
        return true
    }
}
