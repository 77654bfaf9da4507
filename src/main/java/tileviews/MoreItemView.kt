package tileviews

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.util.inflate
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState
import nz.co.obretor.ondemand.support.widget.tiles.BeltItemView
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R

/**
 * The "More" tile at the end of a belt (a link of type ":Internal:More:"): a plain card showing the
 * link's label, shaped like the belt's other tiles — a movie-portrait tile in movie belts, a large
 * one where [large] is set, a landscape tile otherwise. Clicking it opens the module's more-link.
 */
@SuppressLint("ViewConstructor")
class MoreItemView(context: Context, private val movieTile: Boolean = false, private val large: Boolean = false) :
    BeltItemView(context, null) {

    override var beltItem: ContentLink? = null

    private val labelView: TextView?
    private val cardView: CardView?

    init {
        inflate(R.layout.view_beltitem_more)
        labelView = findViewById(R.id.beltitem_more_label)
        cardView = findViewById(R.id.tile_image_container)
        cardView?.layoutParams?.height = when {
            // Movie belts hold portrait tiles, 3:2 high.
            movieTile && !large -> (TileLayoutConfig.tileWidth * 1.5f).toInt()
            large -> TileLayoutConfig.featuredTileWidth.takeIf { it > 0 }?.let { (it * TileLayoutConfig.aspectRatio).toInt() }
                ?: TileLayoutConfig.tileHeight
            else -> TileLayoutConfig.tileHeight
        }.takeIf { it > 0 } ?: cardView?.layoutParams?.height ?: 0
        initViews(context)
    }

    override val imageView: AppCompatImageView?
        get() = findViewById(R.id.beltitem_image)

    override val selectionBorderView: View?
        get() = findViewById(R.id.beltitem_selection_border)

    override fun bindItem(beltItem: ContentLink, activeBadges: List<Badge>, subtitle: String?, customState: TileCustomState?) {
        this.beltItem = beltItem
        // The label the API gives the link ("More Drama"), else "More" and the module's title.
        val label = beltItem.label?.trim().orEmpty()
        labelView?.text = label.ifEmpty { listOfNotNull("More", subtitle?.takeIf { it.isNotBlank() }).joinToString(" ") }
    }
}
