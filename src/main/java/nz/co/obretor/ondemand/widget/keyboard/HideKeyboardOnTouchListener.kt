/*
 * On every touch event, whatever its action, calls hideKeyboard on the target's context and
 * returns true, consuming the event.
 */
package nz.co.obretor.ondemand.widget.keyboard

import android.view.MotionEvent
import android.view.View
import com.welveza.core4.extensions.hideKeyboard

class HideKeyboardOnTouchListener(private val target: KeyboardInputView) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        target.context.hideKeyboard()
        return true
    }
}
