package belt

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.setOnDebounceClickListener
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState
import nz.co.obretor.ondemand.play.ui.base.presenters.TileViewHolder
import nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt.TvPlayerBeltPresenter

/**
 * Holder of one belt tile, in a layout made by [StandardTileLayout], [MovieTileLayout] or
 * [LargeTileLayout]. A click on the tile goes to the belt's [presenter].
 */
class BeltTileViewHolder(
    itemView: View,
    val presenter: TvPlayerBeltPresenter,
    val compact: Boolean = false,
    val useLargeLandscape: Boolean = false,
    val tileIndex: Int = -1
) : TileViewHolder(itemView, CONTAINER_ID, titleVisible = true) {

    private var position = RecyclerView.NO_POSITION

    override fun setPosition(position: Int) {
        presenter.itemClicked(contentLink, position)
    }

    fun bind(
        contentLink: ContentLink,
        item: BaseMediaItem?,
        position: Int,
        suppressedBadges: List<Badge>,
        module: Module,
        compact: Boolean,
        useLargeLandscape: Boolean,
        state: TileCustomState?
    ) {
        this.position = position
        doBind(this, contentLink, item, position, suppressedBadges, module,
            animate = useLargeLandscape, compact = compact, state = state)
        container?.setOnDebounceClickListener { setPosition(this.position) }
    }

    companion object {
        /**
         * The id of the tile layouts' outer container, which holds the tile view and its title.
         */
        val CONTAINER_ID = View.generateViewId()
    }
}
