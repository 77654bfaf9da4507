package tv.ui.modules

import android.view.View
import nz.co.obretor.ondemand.play.ui.base.presenters.TileViewHolder
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ContentGridItemPresenter

/**
 * Uses TileLayoutFactory.layoutId so it matches layouts built by createLayout.
 */
class ContentGridTileViewHolder(
    itemView: View,
    val adapter: ContentGridItemPresenter? = null,
    listenForLongPress: Boolean = false) : TileViewHolder(itemView, TileLayoutFactory.layoutId, listenForLongPress, true) {

    /**
     * Reports a click at this position; does nothing when no adapter is given.
     */
    override fun setPosition(position: Int) {
        adapter?.itemClicked(contentLink, position)
    }
}
