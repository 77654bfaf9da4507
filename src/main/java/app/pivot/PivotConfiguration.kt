package app.pivot

import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.widget.tvrecyclerview.FocusableDirection
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerViewLoopDirection
import tvrecycler.SpanCalculator

/**
 * Common configuration properties used by [PivotLayoutManager] related classes.
 */
class PivotConfiguration(properties: RecyclerView.LayoutManager.Properties) {

	/**
	 * When true, [isAnimationPending] always reports true.
	 */
	var animationDisabled = false

	/**
	 * When false, [isAnimationPending] reports true while the [RecyclerView] is animating.
	 */
	var animationCompleted = false

	var verticalScroll = false

	var wrapAround = false

	/**
	 * Determines if the children views will be listed in a vertical or horizontal orientation.
	 */
	var orientation = RecyclerView.VERTICAL

	/**
	 * Determines how many "columns" or "rows" (depending on the list [orientation]) to display.
	 */
	var spanCount = 1

	var reverseLayout = false

	/**
	 * The gravity used when laying out the children.
	 */
	var gravity = Gravity.TOP or Gravity.START

	var loopDirection = TvRecyclerViewLoopDirection.NONE

	var clipToPadding = true

	var focusWrap = true

	var smoothScroll = true

	var pivotEnabled = true

	/**
	 * @see FocusableDirection
	 */
	var focusableDirection = FocusableDirection.STANDARD

	var allowFocusChange = true

	var maxCacheSize = 4

	var trackFocus = true

	var pivotDelay = 10

	/**
	 * No pivot index limit applies by default.
	 */
	var maxPivotIndex = Int.MAX_VALUE

	var skipLayout = true

	var keepSelection = true

	var itemCache = SpanCalculator.UNIT

	var scaleFactor = 1f

	/**
	 * True if the children are laid out based on the
	 * [horizontal orientation][RecyclerView.HORIZONTAL].
	 */
	val isHorizontal
		inline get() = orientation == RecyclerView.HORIZONTAL

	/**
	 * True if the children are laid out based on the
	 * [vertical orientation][RecyclerView.VERTICAL].
	 */
	val isVertical
		inline get() = orientation == RecyclerView.VERTICAL

	/**
	 * True if [animationDisabled] is set, or if the [RecyclerView] is animating while
	 * [animationCompleted] is not set.
	 */
	fun isAnimationPending(recyclerView: RecyclerView): Boolean {
		// && binds tighter than ||, so a disabled animation alone is enough; otherwise pending
		// only while animating and not completed.
		return animationDisabled || !animationCompleted && recyclerView.isAnimating
	}

	init {
		val spanCount = properties.spanCount

		// Span counts below one become one; for example 0 becomes 1.
		this.spanCount = maxOf(1, spanCount)

		// Cached span indexes and span group indexes are emptied each time a configuration is built.
		itemCache.spanIndexCache.clear()
		itemCache.spanGroupIndexCache.clear()

		val orientation = properties.orientation

		// Throws IllegalArgumentException for any other orientation; the span count is already set
		// by then.
		require(orientation == RecyclerView.HORIZONTAL || orientation == RecyclerView.VERTICAL) {
			"Invalid orientation value. Must be RecyclerView.HORIZONTAL or RecyclerView.VERTICAL" }

		this.orientation = orientation
		this.reverseLayout = properties.reverseLayout
	}
}
