/*
 * Invokes the supplied callback from onAnimationEnd and leaves every other animator event to the
 * adapter's empty defaults.
 */
package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class EndCallbackListener(@JvmField val endCallback: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        endCallback()
    }
}
