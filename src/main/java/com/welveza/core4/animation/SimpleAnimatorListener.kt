package com.welveza.core4.animation

import android.animation.Animator

/**
 * Any handler not supplied does nothing. A cancelled animator also reports end, so both cancel and
 * end may run.
 */
class SimpleAnimatorListener(
        private val start: (Animator) -> Unit = {},
        private val end: (Animator) -> Unit = {},
        private val cancel: (Animator) -> Unit = {},
        private val repeat: (Animator) -> Unit = {}
) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) = cancel(animation)

    override fun onAnimationEnd(animation: Animator) = end(animation)

    override fun onAnimationRepeat(animation: Animator) = repeat(animation)

    override fun onAnimationStart(animation: Animator) = start(animation)
}
