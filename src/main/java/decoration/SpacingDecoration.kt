package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the items of a list or grid: [spacing] pixels after and below each item, [top] pixels
 * above the first item and [bottom] below the last; items for which [skip] says true get none.
 */
class SpacingDecoration(
    private val spacing: Int,
    private val top: Int,
    private val bottom: Int,
    private val skip: ((Int) -> Boolean)?
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || skip?.invoke(position) == true) return
        outRect.right = spacing
        outRect.bottom = spacing
        if (position == 0) outRect.top = top
        if (position == state.itemCount - 1) outRect.bottom += bottom
    }
}
