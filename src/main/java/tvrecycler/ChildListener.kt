package tvrecycler

import androidx.recyclerview.widget.RecyclerView

/**
 * Listener of a TvRecyclerView's children and of its pivot (selected) position. Every callback has an
 * empty default, so a listener overrides only the ones it needs.
 */
interface ChildListener {
    fun onChildAttached(parent: RecyclerView, holder: RecyclerView.ViewHolder, position: Int, spanIndex: Int) {}

    fun onChildDetached(parent: RecyclerView, position: Int) {}

    fun onPivotPositionChanged(parent: RecyclerView, position: Int) {}

    fun onPivotChanged(parent: RecyclerView, holder: RecyclerView.ViewHolder?, position: Int, subPosition: Int) {}

    fun onTileFocused(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, extra: Int) {}

    fun onTileScrollStateChanged(parent: RecyclerView, state: Int) {}
}
