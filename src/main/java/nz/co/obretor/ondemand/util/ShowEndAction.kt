package nz.co.obretor.ondemand.util

import android.animation.Animator
import android.view.View

/**
 * Makes [view] visible at the end of the animation when [visible] is set.
 */
class ShowEndAction(private val visible: Boolean,
                    private val view: View) : (Animator) -> Unit {
    /**
     * Runs only when visible is true; otherwise the view is left as it is.
     */
    override fun invoke(animator: Animator) {
        if (visible) {
            view.visibility = View.VISIBLE
        }
    }
}
