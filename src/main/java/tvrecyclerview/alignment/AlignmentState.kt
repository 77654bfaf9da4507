package tvrecyclerview.alignment

import nz.co.obretor.ondemand.widget.tvrecyclerview.ParentAlignment
import nz.co.obretor.ondemand.widget.tvrecyclerview.ParentAlignment.Edge

/**
 * This class is used as a state value to keep the limits within which the layout may scroll
 * against the alignment position.
 */
class AlignmentState {
    /**
     * Whether the layout manager has reversed layout
     */
    var isReversed = false

    /**
     * The size of the parent
     */
    var parentSize = 0

    /**
     * The size of each view
     */
    var childSize = 0

    /**
     * Padding of the scrollable container
     */
    var padding = 0

    /**
     * Min scrollable position
     */
    var minPosition = Int.MIN_VALUE

    /**
     * Maximum scrollable position
     */
    var maxPosition = Int.MAX_VALUE

    /**
     * Position of the earliest first view. Set when the limits are updated.
     */
    var minChild = Int.MAX_VALUE

    /**
     * Position of the latest last view. Set when the limits are updated.
     */
    var maxChild = Int.MIN_VALUE

    companion object {
        /**
         * Is the specified value the default MIN or MAX_VALUE
         */
        fun isUnset(pos: Int): Boolean {
            // MIN_VALUE and MAX_VALUE are the unset markers, so a real position equal to either is
            // treated as unset.
            return pos == Int.MIN_VALUE || pos == Int.MAX_VALUE
        }

        fun isEdgeNone(alignment: ParentAlignment): Boolean {
            // Setting ignoreEdge counts as no edge, whatever the edge value.
            return (alignment.ignoreEdge || alignment.edge == Edge.NONE)
        }
    }

    /**
     * Gets the alignment position within the parent
     */
    fun getAlignmentPosition(alignment: ParentAlignment): Int {
        val offsetRatio = alignment.offsetRatio
        val isOffsetRatioEnabled = alignment.isOffsetRatioEnabled
        val offset = alignment.offset

        // Example with parentSize 1000, ratio 0.5 and offset 20: not reversed gives 500 + 20 =
        // 520, reversed gives 500 - 20 = 480. Without the ratio, reversed gives 1000 - 20 = 980.
        return if (!isReversed) {
            (if (isOffsetRatioEnabled) {
                (parentSize * offsetRatio).toInt()
            } else 0) + offset
        } else {
            (if (isOffsetRatioEnabled) {
                ((1f - offsetRatio) * parentSize).toInt()
            } else {
                parentSize
            }) - offset
        }
    }

    /**
     * The parent size minus the padding
     */
    val availableSize: Int
        get() {
            return parentSize - padding
        }

    /**
     * Whether the known edges of the content already fit the bounds, so that the exact
     * limits can be used.
     */
    val isComplete: Boolean
        get() {
            // With neither limit known there is nothing to fit, so the state counts as complete.
            if (isUnset(minChild) && isUnset(maxChild)) return true

            //need to check against childSize
            if (!isReversed && maxChild <= childSize) {
                //need to check against size-padding
                return if (minChild < availableSize && !isUnset(minChild)) {
                    false
                } else true
            }
            //need to check against size-padding
            if (isReversed && minChild >= availableSize) {
                //need to check against childSize
                return if (maxChild > childSize && !isUnset(maxChild)) {
                    false
                } else true
            }
            // Neither orientation's fit condition held.
            return false
        }

    /**
     * Check if the layout can scroll forward in terms of forward/down/end direction
     *
     * @param parentEnd parents edge position
     * @param childStart view aligned at offset
     *
     * @return whether the layout can scroll forward
     */
    fun canScrollForward(
            parentEnd: Int,
            childStart: Int,
            alignment: ParentAlignment
    ): Boolean {
        if (isUnset(minChild)) return false

        val edge = alignment.edge
        // Forward scrolling needs an edge on the forward side: MAX when not reversed, MIN when
        // reversed, or MIN_MAX.
        if (edge != Edge.MIN_MAX && (isReversed || edge != Edge.MAX) && (!isReversed || edge != Edge.MIN)) return false

        if (isComplete) {
            // Example: parentEnd 0, availableSize 900, childStart 100 and minChild 700 give 900 >=
            // 800, so scrolling forward is possible.
            return parentEnd + availableSize >= childStart + minChild
        }

        // Not complete: this needs only a known limit on the flow's far side and an edge that is
        // not ignored.
        return (if (!isReversed) !isUnset(maxChild) else !isUnset(minChild)) && !isEdgeNone(alignment)
    }

    /**
     * Check if the layout can scroll forward in terms of backward/up/home direction
     *
     * @param parentStart parents edge position
     * @param childEnd view aligned at offset
     *
     * @return Whether the layout can scroll backward
     */
    fun canScrollBackward(
            parentStart: Int,
            childEnd: Int,
            alignment: ParentAlignment
    ): Boolean {
        if (isUnset(maxChild)) return false

        val edge = alignment.edge
        // This mirrors canScrollForward: backward needs MIN when not reversed, MAX when reversed,
        // or MIN_MAX.
        if (edge != Edge.MIN_MAX && (isReversed || edge != Edge.MIN) && (!isReversed || edge != Edge.MAX)) return false

        if (isComplete) {
            return parentStart + childSize <= childEnd + maxChild
        }

        return (if (!isReversed) !isUnset(maxChild) else !isUnset(minChild)) && !isEdgeNone(alignment)
    }

    /**
     * Update the min/max limits of what the scrolling layout will need to accommodate
     *
     * @param maxChild The new value of [maxChild]
     * @param minChild The new value of [minChild]
     * @param visibleMinChild The edge position that bounds the minimum scroll position
     * @param visibleMaxChild The edge position that bounds the maximum scroll position
     */
    fun update(
            maxChild: Int,
            minChild: Int,
            visibleMinChild: Int,
            visibleMaxChild: Int,
            alignment: ParentAlignment
    ) {
        // Both fields are stored first because isComplete and both canScroll checks below read
        // them.
        this.maxChild = maxChild
        this.minChild = minChild

        val desiredEdge = getAlignmentPosition(alignment)
        val edge = alignment.edge

        minPosition = when {
            // With no known maxChild the minimum stays unbounded.
            isUnset(maxChild) -> Int.MIN_VALUE
            canScrollBackward(visibleMinChild, desiredEdge, alignment) -> this.maxChild - childSize
            // The edge does not cover the backward side, so the limit is the plain alignment
            // distance.
            edge != Edge.MIN_MAX && (isReversed || edge != Edge.MIN) && (!isReversed || edge != Edge.MAX) -> visibleMinChild - desiredEdge
            // The backward edge is set but cannot scroll back, so the limit is pinned at 0.
            !isEdgeNone(alignment) -> 0
            else -> visibleMinChild - desiredEdge
        }

        maxPosition = when {
            // With no known minChild the maximum stays unbounded.
            isUnset(minChild) -> Int.MAX_VALUE
            canScrollForward(visibleMaxChild, desiredEdge, alignment) -> this.minChild - availableSize
            edge != Edge.MIN_MAX && (isReversed || edge != Edge.MAX) && (!isReversed || edge != Edge.MIN) -> visibleMaxChild - desiredEdge
            // An ignored edge uses the plain alignment distance; a set edge that cannot scroll
            // forward is pinned at 0.
            isEdgeNone(alignment) -> visibleMaxChild - desiredEdge
            else -> 0
        }
    }
}
