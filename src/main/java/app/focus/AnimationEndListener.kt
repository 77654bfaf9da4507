/*
 * Runs the given callback after an animator reports that its animation has ended.
 */
package app.focus

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndListener(val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        onEnd()
    }
}
