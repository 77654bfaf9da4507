/*
 * On every click, calls hideKeyboard on the target KeyboardInputView's context, whichever view was
 * clicked.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.view.View
import com.welveza.core4.extensions.hideKeyboard

class HideKeyboardOnClickListener(private val target: KeyboardInputView) : View.OnClickListener {

    override fun onClick(v: View?) {
        target.context.hideKeyboard()
    }
}
