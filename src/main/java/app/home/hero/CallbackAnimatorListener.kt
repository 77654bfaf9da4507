/*
 * An animator listener that runs the callback when an animation ends; on cancel it only removes
 * every listener from that animator, this one included.
 */
package app.home.hero

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class CallbackAnimatorListener(private val callback: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        animation.removeAllListeners()
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        callback()
    }
}
