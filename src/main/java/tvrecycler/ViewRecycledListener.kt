/*
 * Resets focus-tracking state in the pivot layout manager when the view of the selected item is
 * recycled. Holders with no adapter position, or at any other position, are ignored. When
 * resetOnRecycle is set, the anchor and scroll values return to zero, and in every handled case
 * the selected holder is cancelled and cleared.
 */
package tvrecycler

import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView

class ViewRecycledListener(

    val tvRecyclerView: TvRecyclerView
) : RecyclerView.RecyclerListener {

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val absoluteAdapterPosition = holder.absoluteAdapterPosition
        if (absoluteAdapterPosition == RecyclerView.NO_POSITION) {
            return
        }
        if (absoluteAdapterPosition != tvRecyclerView.selectedPosition) {
            return
        }
        // Without a pivot layout manager there is no focus state to reset.
        val pivotLayoutManager = tvRecyclerView.pivotLayoutManager ?: return

        if (pivotLayoutManager.resetOnRecycle) {
            pivotLayoutManager.pivotFocusHelper.anchorPosition = 0
            pivotLayoutManager.pivotFocusHelper.anchorOffset = 0
            pivotLayoutManager.pivotFocusHelper.scrollOffset = 0
        }

        pivotLayoutManager.pivotFocusHelper.selectedHolder?.cancel()
        pivotLayoutManager.pivotFocusHelper.selectedHolder = null
    }
}
