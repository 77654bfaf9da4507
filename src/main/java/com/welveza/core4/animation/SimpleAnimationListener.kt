package com.welveza.core4.animation

import android.view.animation.Animation

/**
 * Each event defaults to a no-op lambda, so callers pass only the handlers they care about.
 */
class SimpleAnimationListener(
        private val start: (Animation) -> Unit = {},
        private val end: (Animation) -> Unit = {},
        private val repeat: (Animation) -> Unit = {}
) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) = end(animation)

    override fun onAnimationRepeat(animation: Animation) = repeat(animation)

    override fun onAnimationStart(animation: Animation) = start(animation)
}
