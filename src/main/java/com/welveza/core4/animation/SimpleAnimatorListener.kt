/*
 * Adapts Animator listener events to optional lambdas and forwards each event only when its
 * handler is non-null, so callers pass just the handlers they need.
 */
package com.welveza.core4.animation

import android.animation.Animator

class SimpleAnimatorListener(
        private val onStart: ((Animator) -> Unit)? = null,
        private val onEnd: ((Animator) -> Unit)? = null,
        private val onCancel: ((Animator) -> Unit)? = null,
        private val onRepeat: ((Animator) -> Unit)? = null
) : Animator.AnimatorListener {

    /**
     * A null handler turns the event into a no-op instead of a call.
     */
    override fun onAnimationCancel(animation: Animator) { onCancel?.invoke(animation) }

    override fun onAnimationEnd(animation: Animator) { onEnd?.invoke(animation) }

    override fun onAnimationRepeat(animation: Animator) { onRepeat?.invoke(animation) }

    override fun onAnimationStart(animation: Animator) { onStart?.invoke(animation) }
}
