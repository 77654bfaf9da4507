package tv.ui.modules

import android.view.View
import nz.co.obretor.ondemand.play.ui.base.presenters.TileViewHolder
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ContentGridItemPresenter

/**
 * Uses TileLayoutFactory.layoutId so it matches layouts built by createLayout.
 */
class ContentGridTileViewHolder(
    itemView: View,
    val presenter: ContentGridItemPresenter? = null,
    titleVisible: Boolean = false) : TileViewHolder(itemView, TileLayoutFactory.layoutId, titleVisible, true) {

    /**
     * Reports a click at this position; does nothing when no presenter is given.
     */
    override fun setPosition(position: Int) {
        presenter?.itemClicked(contentLink, position)
    }
}
