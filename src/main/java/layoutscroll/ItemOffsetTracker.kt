/*
 * Holds a signed step offset for the item at index. Callers set it through position and step it
 * back toward zero one unit at a time. canAdvance checks with the shared LayoutInfo whether
 * movement in the offset's direction is currently allowed.
 */
package layoutscroll

import nz.co.obretor.ondemand.widget.tvrecyclerview.layoutmanager.layout.LayoutInfo

class ItemOffsetTracker(@JvmField val index: Int, @JvmField val layoutInfo: LayoutInfo) {
    @JvmField
    var position: Int = 0

    /**
     * At zero, returns false and leaves position unchanged; otherwise moves one step, for example
     * 2 to 1 or -2 to -1, and returns true.
     */
    fun moveTowardZero(): Boolean {
        if (position == 0) {
            return false
        }

        if (position > 0) {
            --position
        } else {
            ++position
        }

        return true
    }

    fun hasOffset(): Boolean {
        return position != 0
    }

    // True without an offset; otherwise the layout must be unlocked and allow moving in the offset's direction
    fun canAdvance(): Boolean {
        if (hasOffset()) {
            // Reversed layouts swap which movement a negative or a positive offset requires.
            val canMoveInOffsetDirection = if (layoutInfo.isReversed()) {
                layoutInfo.canMoveForward() && position < 0 || layoutInfo.canMoveBackward() && position > 0
            } else {
                layoutInfo.canMoveBackward() && position < 0 || layoutInfo.canMoveForward() && position > 0
            }

            if (layoutInfo.isLocked || !canMoveInOffsetDirection) {
                return false
            }
        }

        return true
    }
}
