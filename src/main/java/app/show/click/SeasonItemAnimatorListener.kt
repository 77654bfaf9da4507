package app.show.click

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Ends a season row's focus fade on the alpha its state calls for when the fade finishes or is cut
 * short: full for the focused or checked season, dimmed to 0.7 otherwise. A row that left the list
 * meanwhile is left alone.
 */
class SeasonItemAnimatorListener(
    private val adapter: SeasonAdapter,
    private val holder: SeasonViewHolder
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION || position >= adapter.itemCount) return
        val title = holder.titleView
        title.alpha = if (holder.itemView.hasFocus() || title.isChecked) 1f else 0.7f
    }
}
