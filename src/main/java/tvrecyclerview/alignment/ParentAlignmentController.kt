/*
 * Computes how far a recycler layout has to scroll so that a child view lands on the parent
 * alignment line, and keeps the scroll limits that clamp that distance. Each child's alignment
 * offsets are computed first and stored in its TvRecyclerViewLayoutParams: spanIndex holds the
 * primary offset, and pivotOffsets holds one offset per sub-position. updateLimits then measures
 * the first and last laid-out items and hands their edges to the shared AlignmentState.
 * getAlignmentOffset and getChildOffset read that state to pick a clamped or plain offset. The
 * sub-position helpers map between a focused descendant and an index in the holder's
 * SubPositionAlignment list.
 */
package tvrecyclerview.alignment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min
import nz.co.obretor.ondemand.widget.tvrecyclerview.ParentAlignment
import nz.co.obretor.ondemand.widget.tvrecyclerview.SubPositionAlignment
import nz.co.obretor.ondemand.widget.tvrecyclerview.layoutmanager.TvRecyclerViewLayoutParams
import nz.co.obretor.ondemand.widget.tvrecyclerview.layoutmanager.layout.LayoutInfo
import tvrecycler.SubPositionHolder

class ParentAlignmentController(
    private val layoutManager: RecyclerView.LayoutManager,
    private val layoutInfo: LayoutInfo
) {
    // region Properties

    private var isReversed: Boolean = false
    /**
     * Read by every alignment and limit computation below, so a new value takes effect on the next
     * offset request.
     */
    var parentAlignment = ParentAlignment()
    /**
     * Holds the edges and limits from the last updateLimits call; it is exposed, so outside
     * readers see whatever the latest offset request left in it.
     */
    val scrollState = AlignmentState()
    private val defaultAlignment = DefaultAlignment()
    private val alignmentSettings = AlignmentSettings()
    /**
     * When true, child.top is the measured coordinate in getViewEdge; when false, child.left is
     * used.
     */
    private var isLayoutEnabled = true

    // endregion

    // region Alignment based scrolling

    fun getAlignmentOffset(child: View): Int {
        // Runs before updateLimits, so this child's spanIndex is current before any limits are
        // derived.
        updateAlignment(child)
        updateLimits()

        // This is the child's coordinate plus its primary alignment offset; getViewEdge recomputes
        // that offset itself.
        val offset = getViewEdge(child)

        val alignment = parentAlignment

        val desiredEdge = scrollState.getAlignmentPosition(alignment)
        val canScrollBackward = scrollState.canScrollBackward(offset, desiredEdge, alignment)
        val canScrollForward = scrollState.canScrollForward(offset, desiredEdge, alignment)

        // When not reversed, the backward limit is checked before the forward one; when reversed,
        // the order is swapped. In each case the first condition that holds picks the clamp, and
        // if neither holds the view is simply moved onto desiredEdge.
        return when {
            !scrollState.isReversed -> when {
                // The offset never exceeds minPosition; min() keeps the smaller of the stored
                // limit and the child-size-based value.
                canScrollBackward -> min(scrollState.minPosition, offset - scrollState.childSize)
                canScrollForward -> max(
                    scrollState.maxPosition,
                    offset - scrollState.availableSize
                )
                else -> offset - desiredEdge
            }
            canScrollForward -> max(scrollState.maxPosition, offset - scrollState.availableSize)
            canScrollBackward -> min(scrollState.minPosition, offset - scrollState.childSize)
            else -> offset - desiredEdge
        }
    }

    /**
     * The offset for aligning the sub-position that contains focused instead of the primary one.
     * Example: pivotOffsets [10, 40] with focus inside sub-position 1 adds 40 - 10 = 30 to the
     * base offset.
     */
    fun getChildOffset(view: View, focused: View?): Int {
        var offset = getAlignmentOffset(view)
        if (focused != null) {
            val subPositionIndex = findSubPositionIndex(view, focused)
            // Index 0 is the primary alignment already included in spanIndex, so no correction is
            // needed.
            if (subPositionIndex != 0) {
                val params = view.layoutParams as TvRecyclerViewLayoutParams
                val spanOffsets = params.pivotOffsets
                if (spanOffsets != null && spanOffsets.isNotEmpty()) {
                    offset += spanOffsets[subPositionIndex] - spanOffsets[0]
                }
            }
        }
        return offset
    }

    /**
     * Get the position/edge of the child that will be aligned with the alignment
     */
    fun getViewEdge(child: View): Int {
        updateAlignment(child)

        // spanIndex here is whatever updateAlignment just stored: the default alignment offset, or
        // the first sub-position offset.
        val pos = if (isLayoutEnabled) child.top else child.left
        val params = child.layoutParams as TvRecyclerViewLayoutParams
        return pos + params.spanIndex
    }

    /**
     * Returns 0 when either view is null, the holder has no sub-positions, or nothing matches, so
     * callers fall back to the primary alignment.
     */
    fun findSubPositionIndex(parent: View?, target: View?): Int {
        if (parent == null || target == null) return 0

        val holder = layoutInfo.getChildViewHolder(parent) as? SubPositionHolder ?: return 0
        val subpositionArray = holder.getSubPositionAlignments()

        if (subpositionArray.isEmpty()) return 0

        // walk up from the target and match its ids against the sub-position alignments
        var childToCheck: View? = target
        // Walks from target up to parent, excluding parent itself. The nearest ancestor with a
        // matching id wins, and within one view the lowest list index wins.
        while (childToCheck !== parent && childToCheck != null) {
            val view: View = childToCheck
            if (view.id != View.NO_ID) {
                subpositionArray.forEachIndexed { index, data: SubPositionAlignment ->
                    val checkedId = view.id
                    if (checkedId != View.NO_ID) {
                        // An entry is matched by its focusViewId when that is set, and otherwise
                        // by its alignmentViewId.
                        val id = if (data.focusViewId == View.NO_ID) {
                            data.alignmentViewId
                        } else {
                            data.focusViewId
                        }

                        if (id == checkedId) {
                            return index
                        }
                    }
                }
            }

            childToCheck = view.parent as? View
        }

        return 0
    }

    /**
     * Gives the view for sub-position pos, or null when the holder has no sub-positions or pos is
     * at or beyond their count.
     */
    fun findSubPositionView(child: View, pos: Int): View? {
        val holder = layoutInfo.getChildViewHolder(child)
        if (holder !is SubPositionHolder) return null

        val subpositionArray = holder.getSubPositionAlignments()

        if (pos >= subpositionArray.count()) return null

        val data = subpositionArray[pos]
        val id = if (data.focusViewId == View.NO_ID) data.alignmentViewId else data.focusViewId

        return child.findViewById(id)
    }

    // endregion

    // region Alignment offsets

    /**
     * Update the alignment offsets of this child, from its sub-position alignments if it has
     * any, else from the default alignment.
     */
    private fun updateAlignment(child: View) {
        val layoutParams = child.layoutParams as TvRecyclerViewLayoutParams
        // With no view holder, the stored offsets are left untouched.
        val holder = layoutInfo.getChildViewHolder(child) ?: return
        val subpositionArray = (holder as? SubPositionHolder)?.getSubPositionAlignments()

        // Determine if the child has subposition alignments
        if (subpositionArray == null || subpositionArray.isEmpty()) {
            // Measure the view itself
            layoutParams.spanIndex = calculateAlignmentOffset(
                child,
                child,
                defaultAlignment.alignment,
                isLayoutEnabled,
                isReversed
            )
            return
        }

        var spans = layoutParams.pivotOffsets
        val size = subpositionArray.count()

        // set up the spans cache
        if (spans == null || spans.count() != size) {
            // The existing pivotOffsets array is reused when its size still matches the
            // sub-position count; otherwise a new array is allocated.
            spans = IntArray(size)
        }

        // compute the offset of each alignment
        subpositionArray.forEachIndexed { index, data: SubPositionAlignment ->
            val alignmentView = if (data.alignmentViewId == View.NO_ID) {
                child
            } else {
                // An alignment view id that cannot be found falls back to measuring the child
                // itself.
                child.findViewById<View>(data.alignmentViewId) ?: child
            }

            spans[index] = calculateAlignmentOffset(
                child,
                alignmentView,
                data,
                isLayoutEnabled,
                isReversed
            )
        }

        layoutParams.pivotOffsets = spans
        // The first sub-position becomes the primary offset used by getViewEdge.
        layoutParams.spanIndex = spans?.firstOrNull() ?: 0
    }

    // endregion

    // region Scroll state

    /**
     * Updates the scroll min/max limits so that [scrollState]
     * can scroll to the correct min/max position when completed.
     */
    private fun updateLimits() {
        val itemCount = layoutManager.itemCount
        // With no items, the limits keep their previous values.
        if (itemCount == 0) return

        val headAdapterPos: Int
        val tailAdapterPos: Int
        val startPos: Int
        val endPos: Int

        // The tail is the last adapter item and the head is the first; in reverse their roles are
        // swapped. Only positions already laid out are compared.
        if (!isReversed) {
            endPos = layoutInfo.getLastPosition()
            tailAdapterPos = itemCount - 1
            startPos = layoutInfo.getFirstPosition()
            headAdapterPos = 0
        } else {
            endPos = layoutInfo.getFirstPosition()
            startPos = layoutInfo.getLastPosition()
            headAdapterPos = itemCount - 1
            tailAdapterPos = 0
        }

        // If either laid-out position is negative, the branch is skipped and all limits are reset
        // below.
        if (endPos >= 0 && startPos >= 0) {
            val reversed = isReversed
            val isTailVisible = if (!reversed) endPos == tailAdapterPos else endPos == tailAdapterPos
            val isHeadVisible = if (!reversed) startPos == headAdapterPos else startPos == headAdapterPos

            // Nothing to update while neither end item is laid out and both edges are still unset
            if (!isTailVisible && AlignmentState.isUnset(scrollState.minChild) &&
                !isHeadVisible && AlignmentState.isUnset(scrollState.maxChild)
            ) {
                // Skipping here keeps both edges unset, so the scroll state stays unbounded until
                // an end item appears.
                return
            }

            // Get the min and max position of the views in the scrollable container
            val tailEdge: Int
            var tailViewEdge: Int
            if (isTailVisible) {
                val tailView = layoutManager.findViewByPosition(endPos)
                // The outer edge of the tail item; Int.MAX_VALUE marks it unset when the view
                // cannot be found.
                tailEdge = tailView?.let {
                    if (!isReversed) {
                        layoutInfo.getViewEnd(it)
                    } else {
                        layoutInfo.getViewStart(it)
                    }
                } ?: Int.MAX_VALUE

                val edgeView = layoutManager.findViewByPosition(endPos)
                if (edgeView != null) {
                    tailViewEdge = getViewEdge(edgeView)
                    val params = edgeView.layoutParams as TvRecyclerViewLayoutParams
                    val spanOffsets = params.pivotOffsets
                    if (spanOffsets != null && spanOffsets.isNotEmpty()) {
                        // Shifts the tail's aligned edge to its last sub-position. Example: an
                        // edge of 500 with pivotOffsets [10, 40] becomes 530.
                        tailViewEdge += spanOffsets.last() - spanOffsets.first()
                    }
                } else {
                    tailViewEdge = 0
                }
            } else {
                tailEdge = Int.MAX_VALUE
                tailViewEdge = Int.MAX_VALUE
            }

            val headEdge: Int
            val headViewEdge: Int
            if (isHeadVisible) {
                val headView = layoutManager.findViewByPosition(startPos)
                headEdge = headView?.let {
                    if (!isReversed) {
                        layoutInfo.getViewStart(it)
                    } else {
                        layoutInfo.getViewEnd(it)
                    }
                } ?: Int.MIN_VALUE

                val edgeView = layoutManager.findViewByPosition(startPos)
                // Unlike the tail, the head keeps its primary alignment edge with no sub-position
                // shift.
                headViewEdge = edgeView?.let { getViewEdge(it) } ?: 0
            } else {
                headEdge = Int.MIN_VALUE
                headViewEdge = Int.MIN_VALUE
            }

            if (!isReversed) {
                // The head edge is passed as AlignmentState's maxChild and the tail edge as its
                // minChild, with the aligned edges as the visible bounds.
                scrollState.update(
                    headEdge,
                    tailEdge,
                    headViewEdge,
                    tailViewEdge,
                    parentAlignment
                )

                //override for first, and last states
                if (layoutInfo.isEndUnbounded) {
                    // An unbounded end discards the tail limit computed just above, so forward
                    // scrolling is not clamped.
                    scrollState.minChild = Int.MAX_VALUE
                    scrollState.maxPosition = Int.MAX_VALUE
                }
                if (layoutInfo.isStartUnbounded) {
                    scrollState.maxChild = Int.MIN_VALUE
                    scrollState.minPosition = Int.MIN_VALUE
                }
            } else {
                // In reverse the tail and head arguments trade places, so the same parameters
                // still get the matching edges.
                scrollState.update(
                    tailEdge,
                    headEdge,
                    tailViewEdge,
                    headViewEdge,
                    parentAlignment
                )
                // In reverse an unbounded end clears the opposite pair of limits from the one
                // cleared in the non-reversed branch.
                if (layoutInfo.isEndUnbounded) {
                    scrollState.maxChild = Int.MIN_VALUE
                    scrollState.minPosition = Int.MIN_VALUE
                }
                if (layoutInfo.isStartUnbounded) {
                    scrollState.minChild = Int.MAX_VALUE
                    scrollState.maxPosition = Int.MAX_VALUE
                }
            }
            return
        }

        // Without laid out positions the limits are unknown
        scrollState.maxChild = Int.MIN_VALUE
        // Every edge and position goes back to its unset sentinel, so canScrollForward and
        // canScrollBackward both return false.
        scrollState.minPosition = Int.MIN_VALUE
        scrollState.minChild = Int.MAX_VALUE
        scrollState.maxPosition = Int.MAX_VALUE
    }

    // endregion

    companion object
}
