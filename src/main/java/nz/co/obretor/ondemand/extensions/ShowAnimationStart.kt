package nz.co.obretor.ondemand.extensions

import android.animation.Animator
import android.view.View

/**
 * Called when a [View] visibility animation starts; makes the view visible when it is being shown.
 */
internal class ShowAnimationStart(private val visible: Boolean, private val view: View) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        // Only a show sets VISIBLE at the start, so the view can be seen while it animates in.
        if (visible) {
            view.visibility = View.VISIBLE
        }
    }
}
