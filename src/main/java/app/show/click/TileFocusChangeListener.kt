/*
 * Reacts when a tile gains or loses focus. It updates badge and border visibility and animates the
 * tile between a dimmed resting look and an enlarged focused look. It then reports the focused
 * view id to the parent and schedules a watched-icon reload on the view holder's handler. The
 * animator set is stored on the view holder so the next focus change cancels it before starting
 * its own.
 */
package app.show.click

import android.animation.Animator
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
        private val binding: ShowVideosAdapter.ShowEpisodeViewHolder,
        private val focusModifier: (Int) -> Unit,
        private val isShowTile: Boolean,
        private val isAvailableSoon: Boolean,
        private val isTrailerOrExtra: Boolean,
        private val isWatched: Boolean,
        private val reloadWatchedIcon: () -> Unit) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {

        // Set visibilities and images
        ShowVideosAdapter.ShowEpisodeViewHolder.applyBadgeVisibility(isShowTile, isAvailableSoon, binding, isTrailerOrExtra, isWatched, hasFocus)
        binding.tileBorder.visibility = if (hasFocus) VISIBLE else INVISIBLE

        // Border and content scaling in/out
        binding.animator?.cancel()
        val animatorSet = AnimatorSet()

        val targetAlpha = if (hasFocus) 1f else 0.7f
        // Focused tiles show content at full opacity and enlarge the border, cover and gradient by
        // 4%; unfocused tiles drop to 70% opacity at normal size.
        val targetScale = if (hasFocus) 1.04f else 1f

        val animators = arrayListOf<Animator>(
                ObjectAnimator.ofFloat(binding.contentLayout, ALPHA, targetAlpha),
                ObjectAnimator.ofFloat(binding.tileBorder, SCALE_X, targetScale),
                ObjectAnimator.ofFloat(binding.tileBorder, SCALE_Y, targetScale),
                ObjectAnimator.ofFloat(binding.cover, SCALE_X, targetScale),
                ObjectAnimator.ofFloat(binding.cover, SCALE_Y, targetScale),
                ObjectAnimator.ofFloat(binding.coverGradient, SCALE_X, targetScale),
                ObjectAnimator.ofFloat(binding.coverGradient, SCALE_Y, targetScale))
        // The coming-soon cover is scaled only while visible.
        if (binding.availableSoonCover.visibility == VISIBLE) {
            animators.add(ObjectAnimator.ofFloat(binding.availableSoonCover, SCALE_X, targetScale))
            animators.add(ObjectAnimator.ofFloat(binding.availableSoonCover, SCALE_Y, targetScale))
        }
        animatorSet.duration = 250
        animatorSet.playTogether(animators)
        animatorSet.start()
        binding.animator = animatorSet

        // Notify parent
        if (hasFocus) focusModifier(binding.itemView.id)

        // Notify the item change after a delay
        with (binding.handler) {
            if (hasFocus) {
                // On focus, the reload waits 1800 ms, so it only runs if focus stays at least that
                // long.
                postDelayed(DelayedItemChangedRunnable(0, reloadWatchedIcon), 1800)
            }
            else {
                // Clears every pending callback and message on this handler, including a focus
                // reload that has not run yet. It then queues one reload after 250 ms, the same
                // length as the animation.
                removeCallbacksAndMessages(null)
                postDelayed(DelayedItemChangedRunnable(1, reloadWatchedIcon), 250)
            }
        }
    }
}
