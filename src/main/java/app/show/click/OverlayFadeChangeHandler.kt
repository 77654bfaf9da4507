/*
 * Fades views during Conductor transitions. On a push the incoming view fades in, and on a pop the
 * outgoing view fades out.
 */
package app.show.click

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler

class OverlayFadeChangeHandler() : AnimatorChangeHandler() {

    override fun getAnimator(
        container: ViewGroup,
        from: View?,
        to: View?,
        isPush: Boolean,
        toAddedToContainer: Boolean
    ): Animator {
        val animatorSet = AnimatorSet()

        // Fades in only when the incoming view was just added to the container; otherwise no
        // fade-in is played.
        if (to != null && toAddedToContainer && isPush) {
            animatorSet.play(ObjectAnimator.ofFloat(to, View.ALPHA, 0f, 1f))
        }

        if (from != null && !isPush) {
            animatorSet.play(ObjectAnimator.ofFloat(from, View.ALPHA, 1f, 0f))
        }

        // When neither condition holds, the returned set has no animators.
        return animatorSet
    }

    /**
     * Resets alpha to 1, because a pop leaves the outgoing view at 0.
     */
    override fun resetFromView(from: View) {
        from.alpha = 1f
    }
}
