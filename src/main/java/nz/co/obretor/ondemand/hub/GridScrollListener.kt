package nz.co.obretor.ondemand.hub

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tv.belt.TvModuleBeltItem
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter
import decorations.smoothScrollTo
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView

class GridScrollListener(
    val contentGrid: TvRecyclerView,
    val hubController: HubControllerTV
) : RecyclerView.OnScrollListener() {
    /**
     * Null until the first focused position is seen, so that first position always counts as a
     * change.
     */
    var lastPosition: Int? = null
    var pendingChange: Boolean = true
    /**
     * Starts true, so the first focused non-hero row applies margins.
     */
    var lastHeroState = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Ignores vertical moves under 5 px either way, so small scrolls do not rerun the focus
        // logic.
        if (Math.abs(dy) < 5) return

        val linearLayoutManager = contentGrid.layoutManager
        val gridLayoutManager = linearLayoutManager as? GridLayoutManager

        gridLayoutManager?.let {
            val focusedPosition: Int? = it.focusedChild?.let { it1 ->
                it.getPosition(
                    it1
                )
            }
            // A row taller than the grid (a grid of several rows of tiles) is not snapped to the
            // top, which would leave its lower rows off the screen: the grid keeps its focused
            // tile in view.
            val snap = (it.focusedChild?.height ?: 0) <= contentGrid.height
            focusedPosition?.let { position ->
                if (position != lastPosition) {
                    lastPosition = position

                    // a hero row is either reported by the controller or backed by a belt adapter
                    val firstPositionHeroRow = hubController.isMovieRow(position) ||
                        (hubController.contentGridView.adapter is CompositeRecyclerAdapter &&
                            (hubController.contentGridView.adapter as CompositeRecyclerAdapter)
                                .getLocalAdapterItem(position)?.localAdapter is TvModuleBeltItem)

                    // Margins change only when the hero state flips, e.g. focus moving from a hero
                    // row to an ordinary row.
                    pendingChange = firstPositionHeroRow != lastHeroState

                    if (pendingChange) {
                        hubController.applyMargins(firstPositionHeroRow)
                    }

                    lastHeroState = firstPositionHeroRow

                    if (snap) hubController.contentGridView.smoothScrollTo(hubController.scaleHelper, position)
                } else {
                    // A repeated position scrolls once more after a hero state flip, then clears
                    // the flag so later events do nothing.
                    if (pendingChange) {
                        pendingChange = false
                        if (snap) hubController.contentGridView.smoothScrollTo(hubController.scaleHelper, position)
                    }
                }
            }
        }
    }
}
