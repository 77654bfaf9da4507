/*
 * Runs a callback when an animation ends; on cancel it first detaches every listener from the
 * animator, including itself.
 */
package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class CancelClearingEndListener(@JvmField val endCallback: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        animation.removeAllListeners()
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        endCallback()
    }
}
