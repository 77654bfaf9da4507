/*
 * A RecyclerView item that shows a back-to-top tile which the user can focus and click, using a
 * compact or full layout chosen in the constructor. onCreateViewHolder sizes the full tile from
 * TileLayoutConfig, sets its margins, and wires focus, click and the optional left focus target.
 * It also stores the holder's image and selection border in public fields, so those fields are
 * null until a holder is created and then point to the latest holder's views.
 */
package app.home.hero

import com.welveza.core4.extensions.setWidth
import com.welveza.core4.extensions.setHeight
import com.welveza.core4.extensions.setMargins
import com.welveza.core4.extensions.toPx
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.focus.FocusChangeHandler
import com.github.chuross.recyclerviewadapters.ViewItem
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R

class BackToTopItem(
        context: Context,
        private val leftPaddingEnabled: Boolean = true,
        private val nextFocusLeftId: Int? = null,
        private val compact: Boolean = false,
        private val clickListener: View.OnClickListener) : ViewItem(context, if (compact) R.layout.view_beltitem_back_to_top_sport else R.layout.view_beltitem_back_to_top) {

    var backToTopImage: View? = null
    var selectionBorder: View? = null
    var onDismiss: (() -> Unit)? = null

    override fun getAdapterId(): Int = 18

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)

        // Called before tileHeight and tileWidth are read below.
        TileLayoutConfig.computeTileSizes()

        nextFocusLeftId?.let {
            viewHolder.itemView.nextFocusLeftId = it
        }

        if (!compact) {
            // Only the full layout is resized: the height is the tile height plus
            // TileLayoutConfig.dimenTenDp, and the width is the tile width.
            viewHolder.itemView.setHeight(TileLayoutConfig.tileHeight + TileLayoutConfig.dimenTenDp.toInt())
            viewHolder.itemView.setWidth(TileLayoutConfig.tileWidth)
        }

        backToTopImage = viewHolder.itemView.findViewById<View?>(R.id.back_to_top_image)?.also {
            // The pivot is reset to the centre after every layout, so any scale applied to the
            // image grows evenly around its middle.
            it.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                v.pivotX = v.measuredWidth / 2f
                v.pivotY = v.measuredHeight / 2f
            }
        }
        selectionBorder = viewHolder.itemView.findViewById(R.id.back_to_top_selection_border)

        // The margins are given in dp and converted with toPx: start is 86 only when
        // leftPaddingEnabled and 0 otherwise, end is 16 and bottom is 80.
        viewHolder.itemView.setMargins(start = if (leftPaddingEnabled) 86.toPx(context) else 0,
                end = 16.toPx(context),
                bottom = 80.toPx(context))

        viewHolder.itemView.onFocusChangeListener = FocusChangeHandler(this, 3)
        viewHolder.itemView.setOnClickListener(clickListener)
        return viewHolder
    }

}
