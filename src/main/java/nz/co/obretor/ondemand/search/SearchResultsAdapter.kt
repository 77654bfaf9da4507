/*
 * Binds search results, each a pair of content link and media item, into tiles laid out in a
 * three-column grid. Binding sets each tile's row span from the measured line count of its title.
 * It also wires D-pad focus so the top row and left column exit through the given ids or stay on
 * themselves. Clicks resolve the item when they happen and report it with its position. Focus
 * changes go to the callback handed to each holder.
 */
package nz.co.obretor.ondemand.search

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.applyViewAttributes
import com.welveza.core4.extensions.setHeight
import com.welveza.core4.extensions.setOnDebounceClickListener
import com.github.chuross.recyclerviewadapters.ItemAdapter
import tv.ui.modules.TileLayoutFactory
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R
import draranex.SportsVideoFormatter
import tiles.SearchTileViewHolder
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

class SearchResultsAdapter(
        context: Context,
        var nextFocusUpId: Int? = null,
        private val nextFocusLeftId: Int? = null,
        private val onPositionFocusChanged: (Int, Boolean) -> Unit,
        private val onResultClickListener: (Int, BaseMediaItem) -> Unit
) : ItemAdapter<Pair<ContentLink, BaseMediaItem>, RecyclerView.ViewHolder>(context) {

    private val columnCount: Int = 3

    /**
     * The view type is the hash code of the item's type, or -1 when the position has no item or
     * type. onCreateViewHolder ignores it, so every type gets the same kind of holder.
     */
    override fun getItemViewType(position: Int): Int {
        val pair = all.getOrNull(position) as Pair<ContentLink, BaseMediaItem>?
        return pair?.second?.type?.hashCode() ?: -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SearchTileViewHolder
        val data = get(position) as Pair<ContentLink, BaseMediaItem>
        val (contentLink, model) = data

        viewHolder.bind(contentLink, model, position)

        // The row count rounds up: 7 items give ceil(7 / 3.0) = 3 rows.
        val rows = ceil(itemCount / columnCount.toDouble())
        val rowCount = rows.roundToInt()

        // For videos, a detached text view styled as the search title is filled and measured.
        // Sports videos measure their detailed title and take one extra row.
        if (model is BaseVideo) {
            val titleTv = AppCompatTextView(viewHolder.itemView.context).also {
                it.applyViewAttributes(0, R.style.SearchTitle)
            }
            if (model is SportsVideo) {
                titleTv.text = SportsVideoFormatter.buildDetailedTitle(model) ?: ""
                viewHolder.rowSpan = max(1, SearchTileViewHolder.measureLineCount(titleTv)) + 1
            } else {
                titleTv.text = model.title ?: ""
                viewHolder.rowSpan = max(1, SearchTileViewHolder.measureLineCount(titleTv))
            }
            viewHolder.container?.setHeight(TileLayoutConfig.tileHeight + TileLayoutConfig.extraSpacing)
        } else {
            // Other items measure the holder's own title view, counting at least one row.
            viewHolder.titleView?.let{
                viewHolder.rowSpan = max(1, SearchTileViewHolder.measureLineCount(it))
            }
            viewHolder.container?.setHeight(TileLayoutConfig.tileHeight + TileLayoutConfig.extraSpacing)
        }

        // Both ids are cleared first because recycled holders may still carry ids set for an
        // earlier position.
        viewHolder.itemView.nextFocusUpId = View.NO_ID
        viewHolder.itemView.nextFocusLeftId = View.NO_ID
        // Positions 0 to 2 form the top row. They move up to nextFocusUpId, or to themselves when
        // it is null, so focus stays put.
        if (position < columnCount) {
            viewHolder.itemView.nextFocusUpId = nextFocusUpId ?: viewHolder.itemView.id
        }
        // Only first-column positions match. With 7 items and 3 rows, positions 0, 3 and 6 get the
        // left id.
        for (j in 0 until rowCount) {
            if (position == j * columnCount) {
                viewHolder.itemView.nextFocusLeftId = nextFocusLeftId ?: viewHolder.itemView.id
                break
            }
        }

        // The item is read at the holder's current adapter position when clicked. The index passed
        // is that same current position.
        viewHolder.itemView.setOnDebounceClickListener {
            val pos = viewHolder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnDebounceClickListener
            val item = (get(pos) as Pair<ContentLink, BaseMediaItem>).second
            onResultClickListener.invoke(pos, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            TileLayoutFactory.createLayout(parent.context, parent)
                    .let { SearchTileViewHolder(it, showLabels = true, positionFocusListener = onPositionFocusChanged) }

    override fun getAdapterId(): Int = 4
}
