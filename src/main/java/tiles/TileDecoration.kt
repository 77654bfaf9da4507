package tiles

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig

/**
 * Keeps room on both sides of each tile of a grid for the tile to grow when it takes focus.
 */
class TileDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val inset = (TileLayoutConfig.tileWidth * FOCUS_GROWTH / 2).toInt()
        outRect.left = inset
        outRect.right = inset
    }

    private companion object {
        // Tiles grow by 8% when focused.
        const val FOCUS_GROWTH = 0.08f
    }
}
