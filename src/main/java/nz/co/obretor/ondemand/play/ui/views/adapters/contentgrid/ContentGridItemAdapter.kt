/*
 * Shows a module's content links as a grid of tiles, capped at maxItems, and fetches the next page
 * as binding nears the end of the loaded items. The adapter shares its ContentGridItemPresenter
 * with the view holders and with the two callbacks, which append the fetched items or clear the
 * loading flag. It registers itself on the app event bus when it is built and stays registered
 * until a PresenterEvent arrives from a related presenter. Tile focus events are passed to an open
 * hook for subclasses.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import com.github.chuross.recyclerviewadapters.ItemAdapter

import org.greenrobot.eventbus.Subscribe

import app.events.PresenterEvent

import tv.ui.modules.ContentGridTileViewHolder
import tv.ui.modules.SlotModulePresenter
import tv.ui.modules.TileLayoutFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.play.ui.base.presenters.TileViewHolder

open class ContentGridItemAdapter constructor(context: Context,
                                              module: Module,
                                              val maxItems: Int,
                                              val compact: Boolean = false,
                                              parentPresenter: SlotModulePresenter) :
        ItemAdapter<ContentLink, ContentGridTileViewHolder>(context) {

    companion object {
        const val ContentGridAdapterId = 4
    }

    override fun getAdapterId(): Int {
        return ContentGridAdapterId
    }

    /**
     * Held by the two callbacks as well, so the loading flag and the module are the same objects
     * they change.
     */
    val presenter = ContentGridItemPresenter(module, parentPresenter)

    init {
        // The adapter stays on the bus until onEvent with a related PresenterEvent unregisters it.
        OnDemandApp.shared.bus.register(this)
    }

    final override fun getItemCount(): Int {
        val itemCount = presenter.module.items.size
        // A maxItems of zero or less means no cap; for example, with 30 items a maxItems of 12
        // gives 12 and a maxItems of 0 gives 30.
        if (maxItems <= 0 || itemCount <= maxItems) return itemCount
        return maxItems
    }

    final override fun getItemViewType(position: Int): Int {
        return 1
    }

    final override fun get(position: Int): ContentLink {
        return presenter.module.items[position]
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentGridTileViewHolder {
        val layout = TileLayoutFactory.createLayout(parent.context, parent)
        return ContentGridTileViewHolder(layout, presenter)
    }

    override fun onBindViewHolder(holder: ContentGridTileViewHolder, position: Int) {
        // Notifies the inserted range on the main thread
        val onItemsInserted: (Int, Int) -> Unit = { start, loadedCount ->
            // Only the part of the range that falls within maxItems is shown
            val count = if (maxItems > 0) minOf(loadedCount, maxItems - start).coerceAtLeast(0) else loadedCount
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (start == 0) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRangeInserted(start, count)
                }
            } else {
                // RecyclerView must be notified on the main thread, so calls from any other thread
                // are posted to the main looper.
                Handler(Looper.getMainLooper()).post {
                    if (start == 0) {
                        notifyDataSetChanged()
                    } else {
                        notifyItemRangeInserted(start, count)
                    }
                }
            }
        }

        val presenterModule = presenter.module
        // Request the next page when the bound position gets close to the end of the loaded items
        if (presenterModule.nextPage != null &&
                presenterModule.items.size - position < presenter.prefetchThreshold && !presenter.loading) {
            // The flag is set before the request, and the callbacks clear it, so binds that come
            // before the reply start no second request.
            presenter.loading = true
            presenterModule.nextPage?.let { nextPage ->
                TvnzPlay.CONTENT_API().getModuleNextPage(nextPage)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ContentGridItemPresenterLoadMoreCallback(presenter, onItemsInserted)::invoke,
                                ContentGridItemPresenterLoadErrorCallback(presenter)::invoke)
            }
        }

        val contentLink = presenterModule.items[position]
        // The blank links that pad the top picks to a full row stay empty places in the grid.
        holder.itemView.visibility = if (contentLink.href.isEmpty()) View.INVISIBLE else View.VISIBLE
        // Blank tiles are hidden but not removed, so the tiles after them keep their places in the
        // grid.
        if (contentLink.href.isEmpty()) return
        TileViewHolder.doBind(holder, contentLink, contentLink.realize(), position, presenterModule.suppressedBadges,
                presenterModule, compact = compact)
    }

    @Subscribe
    fun onEvent(event: PresenterEvent) {
        // hasParentRelationship decides whether the event is about this adapter's presenters, and
        // only then does the adapter leave the bus.
        if (presenter.hasParentRelationship(event.presenter)) {
            OnDemandApp.shared.bus.unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: TileFocusEvent) {
        onTileFocus(event)
    }

    // Hook for subclasses that react to tile focus changes
    open fun onTileFocus(event: TileFocusEvent) {

    }
}
