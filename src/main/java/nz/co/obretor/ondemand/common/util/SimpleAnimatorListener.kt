/*
 * Adapts Animator.AnimatorListener to four optional lambdas, one per event. Each lambda defaults
 * to a no-op, so callers supply only the events they handle, usually as named arguments.
 */
package nz.co.obretor.ondemand.common.util

import android.animation.Animator

/**
 * Simple Animator Listener to help you avoid writing boilerplate code
 */
class SimpleAnimatorListener(private val start: ((animation: Animator) -> Unit) = {},
                             private val end: ((animation: Animator) -> Unit) = {},
                             private val cancel: ((animation: Animator) -> Unit) = {},
                             private val repeat: ((animation: Animator) -> Unit) = {}) : Animator.AnimatorListener {

    // Each override simply forwards the animator to the matching lambda.
    override fun onAnimationEnd(animation: Animator) {
        end(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {
        repeat(animation)
    }

    override fun onAnimationCancel(animation: Animator) {
        cancel(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        start(animation)
    }

}
