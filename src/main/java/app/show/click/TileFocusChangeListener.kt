package app.show.click

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.View.ALPHA
import android.view.View.INVISIBLE
import android.view.View.SCALE_X
import android.view.View.SCALE_Y
import android.view.View.VISIBLE
import nz.co.obretor.ondemand.show.ShowVideosAdapter

class TileFocusChangeListener(
        private val mHolder: ShowVideosAdapter.ShowEpisodeViewHolder,
        private val mOnFocusReceived: (Int) -> Unit,
        private val mIsLive: Boolean,
        private val mIsWatched: Boolean,
        private val mIsAvailable: Boolean,
        private val mIsComingSoon: Boolean,
        private val onItemChanged: () -> Unit) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {

        // Set visibilities and images
        ShowVideosAdapter.ShowEpisodeViewHolder.applyBadgeVisibility(mIsLive, mIsWatched, mHolder, mIsAvailable, mIsComingSoon, hasFocus)
        mHolder.tileBorder.visibility = if (hasFocus) VISIBLE else INVISIBLE

        // Border and content scaling in/out
        mHolder.animator?.cancel()
        // The previous set is cancelled just above so a half-run focus animation does not fight
        // this one.
        val animatorSet = AnimatorSet()

        // Unfocused tiles rest at 70% opacity and natural size; focus brings full opacity and 104%
        // scale.
        val targetAlpha = if (hasFocus) 1f else 0.7f
        val targetScale = if (hasFocus) 1.04f else 1f

        val animators = arrayListOf(
                ObjectAnimator.ofFloat(mHolder.contentLayout, ALPHA, targetAlpha),
                ObjectAnimator.ofFloat(mHolder.tileBorder, SCALE_X, targetScale),
                ObjectAnimator.ofFloat(mHolder.tileBorder, SCALE_Y, targetScale),
                ObjectAnimator.ofFloat(mHolder.cover, SCALE_X, targetScale),
                ObjectAnimator.ofFloat(mHolder.cover, SCALE_Y, targetScale),
                ObjectAnimator.ofFloat(mHolder.coverGradient, SCALE_X, targetScale),
                ObjectAnimator.ofFloat(mHolder.coverGradient, SCALE_Y, targetScale))
        // The coming-soon cover only scales while visible, so a hidden one keeps its earlier
        // scale.
        if (mHolder.availableSoonCover.visibility == VISIBLE) {
            animators.add(ObjectAnimator.ofFloat(mHolder.availableSoonCover, SCALE_X, targetScale))
            animators.add(ObjectAnimator.ofFloat(mHolder.availableSoonCover, SCALE_Y, targetScale))
        }
        animatorSet.duration = 250
        animatorSet.playTogether(animators)
        animatorSet.start()
        // Stored so the next focus change can cancel it.
        mHolder.animator = animatorSet

        // Notify parent
        if (hasFocus) mOnFocusReceived(mHolder.itemView.id)

        // Notify the item change after a delay
        with (mHolder.handler) {
            if (hasFocus) {
                postDelayed(DelayedItemChangedRunnable(0, onItemChanged), 1800)
            }
            else {
                // Clears every pending post on this handler, so a focus-in notice not yet run
                // after its 1800 ms is dropped before the 250 ms focus-out notice.
                removeCallbacksAndMessages(null)
                postDelayed(DelayedItemChangedRunnable(1, onItemChanged), 250)
            }
        }
    }
}
