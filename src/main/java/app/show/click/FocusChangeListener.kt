/*
 * Forwards each focus change of a view to the controller's button focus animation.
 */
package app.show.click

import android.view.View
import nz.co.obretor.ondemand.show.ShowControllerNew

class FocusChangeListener(
    val controller: ShowControllerNew,
    val type: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Every branch, including else, makes the same call, so the value of type does not change
        // what happens.
        when (type) {
            0 -> {
                run { controller.animateButtonFocus(v, hasFocus)}
            }
            1 -> {
                run { controller.animateButtonFocus(v, hasFocus)}
            }
            2 -> {
                run { controller.animateButtonFocus(v, hasFocus)}
            }
            else -> {
                run { controller.animateButtonFocus(v, hasFocus)}
            }
        }
    }
}
