/*
 * Smooth-scrolls a RecyclerView to a target position with an adjustable speed and the same snap
 * rule on both axes.
 */
package decorations

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class PositionSmoothScroller(
    context: Context,
    @JvmField val speedFactor: Float = 1f,
    @JvmField val snapPreference: Int = SNAP_TO_START
) : LinearSmoothScroller(context) {
    /**
     * The per-pixel time is multiplied, so 2f makes a scroll twice as slow and 0.5f twice as fast.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?) =
        super.calculateSpeedPerPixel(displayMetrics) * speedFactor

    override fun getHorizontalSnapPreference() =
        snapPreference

    override fun getVerticalSnapPreference() =
        snapPreference
}
