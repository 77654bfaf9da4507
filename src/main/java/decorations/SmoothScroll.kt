package decorations

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.smoothScrollTo(scroller: PositionSmoothScroller?, position: Int) {
    scroller ?: return
    // Stopped first so a running scroller can take the new target.
    scroller.stop()
    scroller.targetPosition = position
    layoutManager?.startSmoothScroll(scroller)
}
