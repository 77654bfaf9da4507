package nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt

import android.content.Context
import android.view.ViewGroup
import belt.BeltTileViewHolder
import belt.LargeTileLayout
import belt.MovieTileLayout
import belt.StandardTileLayout
import com.github.chuross.recyclerviewadapters.ItemAdapter
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter

/**
 * Belt adapter of the browse screens (home, news, sports and category belts): one tile per item of
 * the module, in the layout its tile shape asks for. Tiles share one presenter, which handles
 * clicks, and the next page of the module is fetched as binding nears the end of the loaded items.
 * Tiles from [startAnimationPosition] to [stopAnimationPosition] animate when they are bound.
 */
class ContentBeltModuleAdapter(
    context: Context,
    val module: Module,
    parentPresenter: ModulePresenter,
    private val startAnimationPosition: Int = -1,
    private val stopAnimationPosition: Int = -1,
    private val startFaded: Boolean = false,
    private val compact: Boolean = false
) : ItemAdapter<ContentLink, BeltTileViewHolder>(context) {

    val presenter = TvPlayerBeltPresenter(module, parentPresenter)

    override fun getAdapterId(): Int = ModuleAdapterId

    override fun getItemCount(): Int = module.items.size

    override fun getItemViewType(position: Int) = VIEW_TYPE

    override fun get(position: Int): ContentLink = module.items[position]

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BeltTileViewHolder {
        val view = when {
            module.hasLargeLandscapeTiles() || module.hasCircularTiles() -> LargeTileLayout().createLayout(viewGroup.context, viewGroup)
            module.hasMovieTiles() -> MovieTileLayout().createLayout(viewGroup.context, viewGroup)
            else -> StandardTileLayout().createLayout(viewGroup.context, viewGroup)
        }
        return BeltTileViewHolder(view, presenter, compact)
    }

    override fun onBindViewHolder(viewHolder: BeltTileViewHolder, position: Int) {
        // The next page is requested while fewer than five loaded items follow this one.
        if (module.nextPage != null && module.items.size - position < PAGE_AHEAD) {
            val start = module.items.size
            presenter.loadMoreItems {
                val count = module.items.size - start
                if (count > 0) notifyItemRangeInserted(start, count)
            }
        }

        val contentLink = module.items[position]
        val animate = startAnimationPosition in 0..position &&
                (stopAnimationPosition < 0 || position <= stopAnimationPosition)
        viewHolder.bind(contentLink, contentLink.realize(), position, module.suppressedBadges,
            module, compact, animate, null)
        if (startFaded && animate) {
            viewHolder.itemView.alpha = 0f
            viewHolder.itemView.animate().alpha(1f).setDuration(FADE_MS).start()
        }
    }

    override fun onViewRecycled(holder: BeltTileViewHolder) {
        super.onViewRecycled(holder)
        holder.tileView?.onStop()
    }

    companion object {
        const val ModuleAdapterId = 2
        private const val VIEW_TYPE = 302
        private const val PAGE_AHEAD = 5
        private const val FADE_MS = 400L
    }
}
