package nz.co.obretor.ondemand.widget.tvrecyclerview.layoutmanager.layout

import androidx.recyclerview.widget.RecyclerView

/**
 * Layout state of a TvRecyclerView's layout manager: [layoutFinished] is false while a layout pass
 * is running.
 */
class LayoutInfo(val layoutManager: RecyclerView.LayoutManager) {
    var layoutFinished = true
}
