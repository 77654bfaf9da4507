/*
 * Animates dialogs as an overlay: a push fades the new view in and a pop fades the old one out.
 * The view beneath is never animated and, since removesFromViewOnPush is false, it stays in the
 * container.
 */
package com.welveza.core4.conductor.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler

open class OverlayChangeHandler @JvmOverloads constructor(duration: Long = -1)
    : AnimatorChangeHandler(duration, false) {

    override fun getAnimator(container: ViewGroup, from: View?, to: View?, isPush: Boolean,
            toAddedToContainer: Boolean): Animator {
        val animator = AnimatorSet()
        if (to != null && toAddedToContainer && isPush) {
            animator.play(ObjectAnimator.ofFloat(to, View.ALPHA, 0.0f, 1.0f))
        }
        if (from != null && !isPush) {
            animator.play(ObjectAnimator.ofFloat(from, View.ALPHA, 1.0f, 0.0f))
        }
        return animator
    }

    /**
     * Undoes the pop fade-out so a reused view is not left invisible.
     */
    override fun resetFromView(from: View) {
        from.alpha = 1.0f
    }
}
