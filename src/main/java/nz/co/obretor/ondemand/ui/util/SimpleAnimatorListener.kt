/*
 * Adapts Animator.AnimatorListener to optional lambdas, so callers pass only the callbacks they
 * need and the rest default to no-ops.
 */
package nz.co.obretor.ondemand.ui.util

import android.animation.Animator

/**
 * AnimatorListener that forwards each callback to the matching lambda.
 */
class SimpleAnimatorListener(
        private val start: (Animator) -> Unit = {},
        private val end: (Animator) -> Unit = {},
        private val cancel: (Animator) -> Unit = {},
        private val repeat: (Animator) -> Unit = {}
) : Animator.AnimatorListener {
    // Each override only calls its matching lambda, with no shared state between callbacks.
    override fun onAnimationCancel(animation: Animator) = cancel(animation)

    override fun onAnimationRepeat(animation: Animator) = repeat(animation)

    override fun onAnimationEnd(animation: Animator) = end(animation)

    override fun onAnimationStart(animation: Animator) = start(animation)
}
