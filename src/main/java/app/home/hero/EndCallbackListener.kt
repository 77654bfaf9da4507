/*
 * An animator listener whose only action is to run the callback when the animation ends; unlike
 * CallbackAnimatorListener, it leaves the listeners in place on cancel.
 */
package app.home.hero

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class EndCallbackListener(private val callback: () -> Unit) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        callback()
    }
}
