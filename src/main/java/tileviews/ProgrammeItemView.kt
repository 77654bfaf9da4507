/*
 * Builds a belt tile for a link. The init block inflates the programme layout, looks up the title
 * and time views, and sizes the image container before calling initViews. bindItem realises the
 * link. When that yields a Programme, it shows the programme's title, air time and tile or cover
 * image. Otherwise the link's own label becomes the title and no image source is passed on.
 */
package tileviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.util.inflate
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState
import nz.co.obretor.ondemand.support.widget.tiles.BeltItemView
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R

/**
 * Tile of a scheduled programme (a link realising to a [Programme]): its picture, title and air
 * time. A click on it shows the programme's options (the tile presenter posts a long-press event).
 */
class ProgrammeItemView(context: Context, attrs: AttributeSet?) : BeltItemView(context, attrs) {

    override var beltItem: ContentLink? = null

    private val titleView: TextView?
    private val timeView: TextView?

    init {
        inflate(R.layout.view_beltitem_programme)
        titleView = findViewById(R.id.beltitem_programme_title)
        timeView = findViewById(R.id.beltitem_programme_time)
        // Only a positive shared tile height overrides the layout height; zero or less keeps the
        // height from the layout file.
        findViewById<View>(R.id.tile_image_container)?.layoutParams?.let { lp ->
            TileLayoutConfig.tileHeight.takeIf { it > 0 }?.let { lp.height = it }
        }
        initViews(context)
    }

    override val imageView: AppCompatImageView?
        get() = findViewById(R.id.beltitem_image)

    override val selectionBorderView: View?
        get() = findViewById(R.id.beltitem_selection_border)

    override fun bindItem(beltItem: ContentLink, activeBadges: List<Badge>, subtitle: String?, customState: TileCustomState?) {
        // A link equal to the one already bound returns at once, so binding it again reloads
        // neither the text nor the image.
        if (this.beltItem == beltItem) return
        this.beltItem = beltItem
        val programme = beltItem.realize() as? Programme
        titleView?.text = programme?.title ?: beltItem.label
        timeView?.text = programme?.timeText()
        // GONE rather than INVISIBLE, so a missing or blank air time takes no room under the
        // title.
        timeView?.visibility = if (timeView?.text.isNullOrBlank()) View.GONE else View.VISIBLE
        loadTileImage((programme?.tileImage ?: programme?.coverImage)?.src, false) {}
    }
}
