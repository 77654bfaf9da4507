package belt

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.toPx
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig

/**
 * The vertical container of one belt tile, sized for the belt's tile shape.
 */
private fun tileContainer(context: Context, parent: ViewGroup, width: Int, height: Int): LinearLayout =
    LinearLayout(context).apply {
        id = BeltTileViewHolder.CONTAINER_ID
        orientation = LinearLayout.VERTICAL
        // The belt's layout manager makes its own kind of params (leanback grids cast to theirs).
        layoutParams = (parent as? RecyclerView)?.layoutManager?.generateLayoutParams(ViewGroup.LayoutParams(width, height))
            ?: RecyclerView.LayoutParams(width, height)
        clipChildren = false
        clipToPadding = false
    }

/**
 * A 16:9 tile with room for its title below.
 */
class StandardTileLayout {
    fun createLayout(context: Context, parent: ViewGroup): LinearLayout {
        TileLayoutConfig.computeTileSizes()
        return tileContainer(context, parent, TileLayoutConfig.tileWidth, TileLayoutConfig.tileHeight + TileLayoutConfig.extraSpacing)
    }
}

/**
 * A 2:3 (poster) tile.
 */
class MovieTileLayout {
    fun createLayout(context: Context, parent: ViewGroup): LinearLayout {
        TileLayoutConfig.computeTileSizes()
        return tileContainer(context, parent, TileLayoutConfig.computedTileWidth, TileLayoutConfig.featuredTileWidth + TileLayoutConfig.extraSpacing)
    }
}

/**
 * A wide 16:9 tile of the large landscape (and circular) belts.
 */
class LargeTileLayout {
    fun createLayout(context: Context, parent: ViewGroup): LinearLayout =
        tileContainer(context, parent, LARGE_TILE_WIDTH_DP.toPx(context), LARGE_TILE_HEIGHT_DP.toPx(context))

    private companion object {
        const val LARGE_TILE_WIDTH_DP = 384
        const val LARGE_TILE_HEIGHT_DP = 251
    }
}
