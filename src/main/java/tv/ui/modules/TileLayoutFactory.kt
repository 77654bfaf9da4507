/*
 * Builds vertical LinearLayout tiles sized from TileLayoutConfig, each given the same generated
 * view id. createLayout sits in the companion, so callers use it without an instance.
 */
package tv.ui.modules

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.analytics.dpToPx
import com.welveza.core4.extensions.setMarginsAbsolute
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig

class TileLayoutFactory(firstFlag: Boolean = false, secondFlag: Boolean = false) {

    companion object {
        /**
         * Generated once at class load and shared by every layout; ContentGridTileViewHolder passes
         * the same id to TileViewHolder.
         */
        val layoutId = View.generateViewId()

        /**
         * Width is the tile width; height is the tile height plus extraSpacing. The tile gets
         * fixed LinearLayout params, not ones built from the parent.
         */
        fun createLayout(context: Context, parent: ViewGroup): LinearLayout {
            val width = TileLayoutConfig.tileWidth
            val height = TileLayoutConfig.tileHeight + TileLayoutConfig.extraSpacing

            val params = LinearLayout.LayoutParams(width, height)
            val layout = LinearLayout(context)
            layout.id = layoutId
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = params
            val margin = dpToPx(context, 4)
            // Only the right and bottom get the 4 dp gap, converted to pixels by dpToPx, which
            // spaces neighbouring tiles.
            layout.setMarginsAbsolute(right = margin, bottom = margin)
            return layout
        }
    }
}
