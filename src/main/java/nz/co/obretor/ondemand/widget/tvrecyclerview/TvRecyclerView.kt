package nz.co.obretor.ondemand.widget.tvrecyclerview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pivot.PivotFocusHelper
import nz.co.obretor.ondemand.widget.tvrecyclerview.layoutmanager.layout.LayoutInfo

/**
 * RecyclerView of the TV screens: a grid of [setSpanCount] columns (one by default) that tracks its
 * selected (pivot) position and scrolls so that the focused child sits on the line its
 * [ParentAlignment] names.
 */
open class TvRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val layoutHelper = LayoutHelper(context)

    init {
        layoutManager = layoutHelper
        layoutHelper.focusHelper.recyclerView = this
    }

    /**
     * The selected adapter position, or [NO_POSITION].
     */
    val selectedPosition: Int
        get() = layoutHelper.focusHelper.selectedPosition

    fun getLayoutHelper(): LayoutHelper = layoutHelper

    fun setParentAlignment(alignment: ParentAlignment) {
        layoutHelper.parentAlignment = alignment
    }

    fun setSpanCount(spanCount: Int) {
        layoutHelper.spanCount = spanCount
    }

    /**
     * Selects [position] and scrolls to it; a negative position clears the selection.
     */
    fun setSelectedPosition(position: Int) {
        val focusHelper = layoutHelper.focusHelper
        if (position < 0) {
            focusHelper.selectedPosition = NO_POSITION
            focusHelper.updateSelectedHolder()
            return
        }
        if (focusHelper.setPivotPosition(position, 0)) {
            focusHelper.updateSelectedHolder()
            focusHelper.notifySelectionChanged()
        }
        if (focusHelper.selectedPosition != NO_POSITION) {
            scrollToPosition(focusHelper.selectedPosition)
        }
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        val position = child?.let { getChildAdapterPosition(it) } ?: NO_POSITION
        val focusHelper = layoutHelper.focusHelper
        if (position != NO_POSITION && focusHelper.setPivotPosition(position, 0)) {
            focusHelper.updateSelectedHolder()
            focusHelper.notifySelectionChanged()
        }
    }

    /**
     * The layout manager of a [TvRecyclerView].
     */
    class LayoutHelper(context: Context) : GridLayoutManager(context, 1) {

        var parentAlignment = ParentAlignment()

        val layoutInfo = LayoutInfo(this)

        val focusHelper = PivotFocusHelper(this, layoutInfo)

        override fun onLayoutChildren(recycler: Recycler, state: State) {
            layoutInfo.layoutFinished = false
            super.onLayoutChildren(recycler, state)
        }

        override fun onLayoutCompleted(state: State) {
            super.onLayoutCompleted(state)
            layoutInfo.layoutFinished = true
            focusHelper.updateSelectedHolder()
        }

        /**
         * Scrolls so that the child's centre lands on the alignment line: [ParentAlignment.offsetRatio]
         * of the list's size plus [ParentAlignment.offset]. A child taller than the list (a hub's grid of
         * several rows) puts the centre of its focused part ([rect]) there instead. The list stops at its ends.
         */
        override fun requestChildRectangleOnScreen(
            parent: RecyclerView,
            child: View,
            rect: Rect,
            immediate: Boolean,
            focusedChildVisible: Boolean
        ): Boolean {
            val vertical = orientation == VERTICAL
            val size = if (vertical) height else width
            val alignment = parentAlignment
            val line = (if (alignment.isOffsetRatioEnabled) (size * alignment.offsetRatio).toInt() else 0) + alignment.offset
            val centre = if (vertical) {
                if (child.height > size) child.top + rect.centerY() else (getDecoratedTop(child) + getDecoratedBottom(child)) / 2
            } else {
                (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
            }
            val delta = centre - line
            if (delta == 0) return false
            val dx = if (vertical) 0 else delta
            val dy = if (vertical) delta else 0
            if (immediate) parent.scrollBy(dx, dy) else parent.smoothScrollBy(dx, dy)
            return true
        }
    }
}
