/*
 * Adapts a view Animation's three listener events to lambdas passed to the constructor. Each
 * lambda defaults to a no-op, so callers supply only the events they handle.
 */
package com.welveza.core4.animation

import android.view.animation.Animation

class SimpleAnimationListener(
        private val onStart: (Animation) -> Unit = {},
        private val onEnd: (Animation) -> Unit = {},
        private val onRepeat: (Animation) -> Unit = {}
) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) = onEnd(animation)

    override fun onAnimationRepeat(animation: Animation) = onRepeat(animation)

    override fun onAnimationStart(animation: Animation) = onStart(animation)
}
