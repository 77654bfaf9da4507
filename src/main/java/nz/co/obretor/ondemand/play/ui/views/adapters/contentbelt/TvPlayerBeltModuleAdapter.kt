/*
 * Turns a module's content links into a row of TV tiles and loads further pages as focus nears the
 * end of the row. The adapter works through TvPlayerBeltPresenter, which holds the module, its
 * offset, the playing item id and the loadingMore flag. Binding a tile can start a next-page
 * request, whose result is appended to the presenter's module before the adapter is told of the
 * new range. The layout of each tile is picked from the module's tile kind, and its state from the
 * up-next index or the playing item id.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt

import android.content.Context
import android.view.ViewGroup

import androidx.annotation.IdRes

import com.github.chuross.recyclerviewadapters.ItemAdapter

import belt.BeltTileViewHolder
import belt.LargeTileLayout
import belt.MovieTileLayout
import belt.StandardTileLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState

/**
 * A tileIndex of -1 means no tile is marked up next, and focus ids of -1 give a tile no explicit
 * up or left focus target.
 */
class TvPlayerBeltModuleAdapter constructor(context: Context,
                                            val module: Module,
                                            parentPresenter: ModulePresenter,
                                            @IdRes val upFocusId: Int = -1,
                                            @IdRes val leftFocusId: Int = -1,
                                            val compact: Boolean = false,
                                            val useLargeLandscape: Boolean,
                                            itemId: String? = null,
                                            val tileIndex: Int = -1,
                                            offset: Int = 0,
                                            val items: List<ContentLink>? = null) :
        ItemAdapter<ContentLink, BeltTileViewHolder>(context) {

    companion object {
        /**
         * Returned by getAdapterId, so this adapter can be told apart from the grid adapter, which
         * returns 4.
         */
        const val ModuleAdapterId = 2
    }

    override fun getAdapterId(): Int {
        return ModuleAdapterId
    }

    // Set once a view holder has been recycled
    var recycled: Boolean = false

    /**
     * Every view holder gets this same presenter, so they all read the same module and share one
     * loadingMore flag.
     */
    val presenter = TvPlayerBeltPresenter(module, parentPresenter, itemId, offset)

    // Coroutine scope on the main dispatcher
    val scope = CoroutineScope(Dispatchers.Main)

    /**
     * The offset only counts while a next page remains; for example, 20 items, offset 3 and a next
     * page give 17, while the same items without a next page give 20.
     */
    override fun getItemCount(): Int {
        val presenterModule = presenter.module
        val offset = presenter.offset
        return if (offset > 0 && presenterModule.nextPage != null) presenterModule.items.size - offset else presenterModule.items.size
    }

    /**
     * Every position returns the same type, because onCreateViewHolder picks the layout from the
     * module rather than from the position.
     */
    override fun getItemViewType(position: Int) = 303

    override fun get(position: Int): ContentLink {
        return presenter.module.items[position]
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BeltTileViewHolder {
        val presenterModule = presenter.module
        // The branches are checked in order, so a module with large landscape or circular tiles
        // always gets the large layout, even if it also has movie tiles.
        return when {
            // Large landscape and circular tiles
            presenterModule.hasLargeLandscapeTiles() || presenterModule.hasCircularTiles() -> {
                val view = LargeTileLayout().createLayout(viewGroup.context, viewGroup)
                BeltTileViewHolder(view, presenter, compact, tileIndex = tileIndex)
            }
            // Movie tiles shown with the large landscape layout
            presenterModule.hasMovieTiles() && useLargeLandscape -> {
                val view = LargeTileLayout().createLayout(viewGroup.context, viewGroup)
                // This branch passes true where the other branches keep the holder's default, and
                // the holder's useLargeLandscape value is later handed back to bind.
                BeltTileViewHolder(view, presenter, compact, true, tileIndex)
            }
            // Movie tiles
            presenterModule.hasMovieTiles() -> {
                val view = MovieTileLayout().createLayout(viewGroup.context, viewGroup)
                BeltTileViewHolder(view, presenter, compact, tileIndex = tileIndex)
            }
            // Standard tile
            else -> {
                val view = StandardTileLayout().createLayout(viewGroup.context, viewGroup)
                BeltTileViewHolder(view, presenter, compact, tileIndex = tileIndex)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: BeltTileViewHolder, position: Int) {
        // Only the first tile gets the left focus id, so pressing left leaves the row only from
        // its start.
        val leftFocusTarget = if (position == 0) leftFocusId else -1
        // An insert at position 0 means the row was empty, so the whole list is refreshed instead
        // of a range.
        val onItemsInserted: (Int, Int) -> Unit = { start, count ->
            if (start == 0) {
                notifyDataSetChanged()
            } else {
                notifyItemRangeInserted(start, count)
            }
        }

        val presenterModule = presenter.module
        // Request the next page when the bound position gets close to the end of the loaded items
        if (!presenter.loadingMore && presenterModule.nextPage != null &&
                presenterModule.items.size - position - presenter.offset < 5 && !presenter.loadingMore) {
            presenterModule.nextPage?.let { nextPage ->
                presenter.loadingMore = true
                // loadingMore is set before the request starts and cleared on success and on
                // error, so only one page is fetched at a time. For example, with 20 items, offset
                // 0 and position 16, 20 - 16 - 0 = 4 is below 5, so the request starts.
                TvnzPlay.CONTENT_API().getModuleNextPage(nextPage)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result ->
                            val start = getItemCount()
                            result.items.forEach {
                                // New items take the presenter's module as their parent, the same
                                // as the items that were already loaded.
                                it.parent = presenterModule
                                presenterModule.items.add(it)
                            }
                            // A null next page here stops any further loading for this row.
                            presenterModule.nextPage = result.nextPage
                            presenter.loadingMore = false
                            // start is read before the items are appended, so the difference is
                            // the number of rows the count grew by.
                            onItemsInserted(start, getItemCount() - start)
                        }, {
                            presenter.loadingMore = false
                        })
            }
        }

        val contentLink = presenterModule.items[position]
        val suppressedBadges = presenterModule.suppressedBadges

        val realized = contentLink.realize()
        var tileCustomState: TileCustomState? = null
        // Up next wins over currently playing; for a BaseVideo the video id is compared with the
        // presenter's itemId, and for anything else the realized id is used.
        if (viewHolder.tileIndex != -1 && position == viewHolder.tileIndex) {
            tileCustomState = TileCustomState.UP_NEXT
        } else if (presenter.itemId != null) {
            val video = realized as? BaseVideo
            val id = video?.videoId ?: realized?.id
            id?.let {
                if (it == presenter.itemId) {
                    tileCustomState = TileCustomState.CURRENTLY_PLAYING
                }
            }
        }

        viewHolder.bind(contentLink, realized, position, suppressedBadges, viewHolder.presenter.module,
                viewHolder.compact, viewHolder.useLargeLandscape, tileCustomState)
        // Focus targets are set on every bind because recycled views keep whatever the last
        // position gave them.
        viewHolder.itemView.nextFocusUpId = upFocusId
        viewHolder.itemView.nextFocusLeftId = leftFocusTarget
    }

    override fun onViewRecycled(holder: BeltTileViewHolder) {
        super.onViewRecycled(holder)
        // The flag is never cleared, so it only tells that some holder of this adapter was
        // recycled at least once.
        recycled = true
        holder.tileView?.onStop()
    }

}
