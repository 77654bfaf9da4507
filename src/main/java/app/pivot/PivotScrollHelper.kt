package app.pivot

import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.widget.tvrecyclerview.layoutmanager.layout.LayoutInfo
import nz.co.obretor.ondemand.widget.tvrecyclerview.layoutmanager.scroll.Scroller

/**
 * Computes span based positions from the [PivotConfiguration] and [LayoutInfo].
 */
class PivotScrollHelper(
	val layoutManager: RecyclerView.LayoutManager,
	val configuration: PivotConfiguration,
	val layoutInfo: LayoutInfo,
	val pivotSelector: PivotFocusHelper,
	val scroller: Scroller
) {

	/**
	 * The span count for a vertical layout, otherwise one past the span end of the last item.
	 */
	fun computeStartPosition(state: RecyclerView.State): Int {
		// Mirrors computeEndPosition: each returns the span count on its own axis.
		return when {
			configuration.isVertical -> configuration.spanCount
			else -> when {
				// An empty list yields zero instead of asking for the span end of index -1.
				state.itemCount < 1 -> 0
				else -> layoutInfo.getSpanEnd(state.itemCount - 1) + 1
			}
		}
	}

	/**
	 * The span count for a horizontal layout, otherwise one past the span end of the last item.
	 */
	fun computeEndPosition(state: RecyclerView.State): Int {
		return when {
			configuration.isHorizontal -> configuration.spanCount
			else -> when {
				state.itemCount < 1 -> 0
				else -> layoutInfo.getSpanEnd(state.itemCount - 1) + 1
			}
		}
	}

}
