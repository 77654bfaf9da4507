package sidenav

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Runs [onEnd] once the animation of [view] ends and leaves the view fully shown.
 */
class ViewAnimatorListener(private val onEnd: () -> Unit, private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.alpha = 1f
        onEnd()
    }
}
