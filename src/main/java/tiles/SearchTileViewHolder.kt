package tiles

import android.text.StaticLayout
import android.view.View
import android.widget.TextView
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.play.ui.base.presenters.TileViewHolder
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import tv.ui.modules.TileLayoutFactory

/**
 * Holder of one search result tile, in a layout made by [TileLayoutFactory]. [rowSpan] is the
 * number of lines its title needs; the search grid grows the focused row by that [scale].
 */
class SearchTileViewHolder(
    itemView: View,
    showLabels: Boolean = false,
    private val positionFocusListener: (Int, Boolean) -> Unit
) : TileViewHolder(itemView, TileLayoutFactory.layoutId, showLabels, true) {

    var rowSpan = 1

    val scale: Int
        get() = rowSpan

    private var position = 0

    override fun setPosition(position: Int) {
        this.position = position
    }

    fun bind(contentLink: ContentLink, item: BaseMediaItem?, position: Int) {
        setPosition(position)
        doBind(this, contentLink, item, position, onFocusChange = { hasFocus ->
            positionFocusListener(position, hasFocus)
        }, addPadding = false)
    }

    companion object {
        /**
         * The number of lines the text view's text takes at the width of a tile.
         */
        fun measureLineCount(textView: TextView): Int {
            val text = textView.text ?: return 0
            val width = TileLayoutConfig.tileWidth.takeIf { it > 0 } ?: return 1
            return StaticLayout.Builder.obtain(text, 0, text.length, textView.paint, width).build().lineCount
        }
    }
}
