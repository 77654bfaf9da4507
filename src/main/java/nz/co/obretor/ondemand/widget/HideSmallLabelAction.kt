/*
 * Animator end callback that hides the widget's small label while keeping its layout space.
 */
package nz.co.obretor.ondemand.widget

import android.animation.Animator
import android.view.View

class HideSmallLabelAction(private val widget: TextInputWidget) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        widget.smallLabel.visibility = View.INVISIBLE
    }
}
