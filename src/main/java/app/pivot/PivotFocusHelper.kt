package app.pivot

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import app.callbacks.DeferredAction
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView
import nz.co.obretor.ondemand.widget.tvrecyclerview.layoutmanager.layout.LayoutInfo
import tvrecycler.ChildListener
import tvrecycler.FocusListener
import tvrecycler.PivotViewHolder

/**
 * Helper class for handling focused view changes and pivot position selection events.
 */
class PivotFocusHelper(
	val layoutManager: RecyclerView.LayoutManager,
	val layoutInfo: LayoutInfo
) {

	var scrolling = false

	/**
	 * When true, [requestPivotFocus] only requests focus and makes no further adjustments.
	 */
	var focusLocked = false

	/**
	 * The attached [RecyclerView] or null if not attached.
	 */
	var recyclerView: RecyclerView? = null

	/**
	 * The currently selected [PivotViewHolder] used as the "pivot" location.
	 */
	var selectedHolder: PivotViewHolder? = null

	/**
	 * A focused [View] outside of the [selectedHolder]'s item view, or null.
	 */
	var focusedView: View? = null

	/**
	 * The alignment offset stored along with [selectedPosition] by [setPivotPosition].
	 */
	var pendingPosition = 0

	var pendingOffset = 0

	/**
	 * The selected adapter position, or [NO_POSITION].
	 */
	var selectedPosition = NO_POSITION

	val scrollRunnable = DeferredAction(this, 20)

	val listeners = ArrayList<ChildListener>()

	val focusListeners = ArrayList<FocusListener>()

	/**
	 * Request focus for the given [view] and, if it belongs to an item of the attached
	 * [recyclerView], notify the focus listeners and the enclosing [TvRecyclerView].
	 */
	fun requestPivotFocus(view: View) {
		// Focus is requested before any check, so locked or foreign views still receive it.
		view.requestFocus()

		// Ignore any new explicit focus requests
		if (focusLocked)
			return

		// Fail fast for any outside focus changes (views out of control)
		val recyclerView = recyclerView ?: return
		// Views in a nested list have a different nearest RecyclerView and stop here.
		val parent = view.findRecyclerView() ?: return
		if (parent != recyclerView)
			return

		// Ignore any interior view focus changes (such as a Button)
		if (view.hasFocus() && !view.isFocused) {
			val focus = view.findFocus()
			// Returns only when the focused descendant lies in another RecyclerView; a focused
			// child inside this list carries on.
			if (focus != null && focus.findRecyclerView() != recyclerView)
				return
		}

		// Check that this is a "ViewHolder" item
		if (recyclerView.findContainingViewHolder(view) == null)
			// Views that are not inside an item of this list are ignored.
			return

		// Push out item focus change
		for (listener in focusListeners)
			listener.onFocusChanged()

		(recyclerView.findRecyclerView() as? TvRecyclerView)?.getLayoutHelper()?.focusHelper?.onViewFocused(view)
	}

	/**
	 * Notifies the focus listeners if [view] is inside the item view at [selectedPosition],
	 * otherwise assigns it to [focusedView].
	 */
	fun onViewFocused(view: View) {
		// Cleared first so that an early return leaves no stale outside view.
		focusedView = null

		val recyclerView = recyclerView ?: return

		// Check that we are part of the selected holder
		val holder = recyclerView.findViewHolderForLayoutPosition(selectedPosition) ?: return
		// The walk starts at the parent and compares by identity, so the item view itself does not
		// match.
		var parent = view.parent
		while (parent != null) {
			if (parent === holder.itemView) {
				for (listener in focusListeners)
					listener.onFocusChanged()

				return
			}

			parent = parent.parent
		}

		// Reached only when the view lies outside the selected item view.
		focusedView = view
	}

	/**
	 * Assigns the pivot position (clamped to the item count) and the alignment offset.
	 *
	 * @return True if the position or the alignment offset changed.
	 */
	fun setPivotPosition(position: Int, alignmentOffset: Int): Boolean {
		val startPosition = selectedPosition
		// pendingPosition holds the alignment offset, so the old offset is read from it.
		val startOffset = pendingPosition

		val itemCount = layoutManager.itemCount
		// Clamps into 0 until itemCount; for example 12 with 10 items gives 9 and -3 gives 0,
		// while an empty list gives NO_POSITION.
		val endPosition = when {
			itemCount == 0 -> NO_POSITION
			else -> position.coerceAtLeast(0).coerceAtMost(itemCount - 1)
		}

		selectedPosition = endPosition
		pendingPosition = alignmentOffset

		// Either a new position or a new offset counts as a change.
		return endPosition != startPosition || alignmentOffset != startOffset
	}

	/**
	 * Update the [selectedHolder] based on the current [selectedPosition] property
	 * and notify any [listeners].
	 */
	fun updateSelectedHolder() {
		val recyclerView = recyclerView
		if (recyclerView != null) {
			val view = if (selectedPosition == NO_POSITION) null else {
				layoutInfo.layoutManager.findViewByPosition(selectedPosition)
			}

			val holder = if (view != null) {
				recyclerView.getChildViewHolder(view)
			} else {
				null
			}

			// Identity check; deselect and select run only when the holder object changes.
			if (holder !== selectedHolder) {
				selectedHolder?.deselect()

				// A holder of another type leaves selectedHolder null but still counts as present
				// for the listeners below.
				when (holder) {
					is PivotViewHolder -> {
						selectedHolder = holder
						holder.select()
					}
					else -> {
						selectedHolder = null
					}
				}
			}

			val eventListeners = listeners
			if (eventListeners.isNotEmpty()) {
				val eventHolder = holder

				// Listeners get NO_POSITION when no view is laid out at the selected position.
				if (eventHolder != null) {
					for (listener in eventListeners)
						listener.onPivotPositionChanged(recyclerView, selectedPosition)

				} else {
					for (listener in eventListeners)
						listener.onPivotPositionChanged(recyclerView, NO_POSITION)
				}

				// A child still waiting for layout gets the deferred action posted
				if (!layoutInfo.layoutFinished && !recyclerView.isLayoutRequested) {
					val layoutManager = layoutInfo.layoutManager
					var index = 0
					val count = layoutManager.childCount

					while (index < count) {
						val child = layoutManager.getChildAt(index)
						if (child != null && child.isLayoutRequested) {
							ViewCompat.postOnAnimation(recyclerView, scrollRunnable)
							return
						}

						index++
					}
				}
			}
		}
	}

	/**
	 * Notify the pivot [selection changed][ChildListener.onPivotChanged] listeners
	 * for the current [selectedPosition].
	 */
	fun notifySelectionChanged() {
		val recyclerView = recyclerView
		if (recyclerView != null) {
			val view = if (selectedPosition == NO_POSITION) null else {
				layoutInfo.layoutManager.findViewByPosition(selectedPosition)
			}

			val holder = if (view != null) {
				recyclerView.getChildViewHolder(view)
			} else {
				null
			}

			// Only a PivotViewHolder is refreshed; listeners are told about any holder type.
			if (holder is PivotViewHolder)
				holder.update()

			val eventListeners = listeners
			if (!eventListeners.isEmpty()) {
				if (holder != null) {
					for (listener in eventListeners)
						listener.onPivotChanged(recyclerView, holder, selectedPosition, pendingPosition)

				} else {
					for (listener in eventListeners)
						// With no holder, listeners get NO_POSITION and a zero offset.
						listener.onPivotChanged(recyclerView, null, NO_POSITION, 0)
				}
			}
		}
	}

	companion object {
		const val defaultPivot = 0

		/**
		 * Find the first parent of this [View] that is an instance of [RecyclerView].
		 *
		 * @return The [RecyclerView] that contains the given [View] or null if not found.
		 */
		@JvmStatic
		fun View.findRecyclerView(): RecyclerView? {
			// Starts at the parent, so called on a RecyclerView it returns the enclosing
			// RecyclerView, not itself.
			var parent = this.parent

			while (parent != null) {
				if (parent is RecyclerView)
					return parent

				parent = parent.parent
			}

			return null
		}
	}
}
