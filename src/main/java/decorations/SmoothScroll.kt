package decorations

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.smoothScrollTo(scroller: PositionSmoothScroller?, position: Int) {
    scroller ?: return
    // Stopped first so a running scroller can take the new target: stopScroll stops the smooth
    // scroller the layout manager is running.
    stopScroll()
    scroller.targetPosition = position
    layoutManager?.startSmoothScroll(scroller)
}
