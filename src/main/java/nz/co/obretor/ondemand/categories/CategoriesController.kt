package nz.co.obretor.ondemand.categories

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.tv.belt.TvModuleBeltItem

import com.welveza.core4.extensions.toPx
import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter

import decorations.smoothScrollTo

import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.support.widget.tiles.FullWidthItemView
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView

/**
 * Keeps the focused grid item scrolled into place. It switches grid margins when focus moves
 * between content tiles and other rows.
 */
class FocusScrollListener(
    private val view: TvRecyclerView,
    private val controller: CategoriesController
) : RecyclerView.OnScrollListener() {

    private var lastFocusedPosition: Int? = null
    /**
     * These start as true, so the first focus on a non-content row counts as a change. Scrolling
     * is also allowed on the first repeat of a position.
     */
    private var scrollPending = true
    private var wasContentTile = true
    private var wasOnEdge = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // ignore small vertical scroll steps
        if (Math.abs(dy) < 5) return

        val layoutManager = view.layoutManager
        if (layoutManager is GridLayoutManager) {
            val childInFocus = layoutManager.focusedChild
            val focusedPosition = childInFocus?.let { layoutManager.getPosition(childInFocus) }

            // With no focused child, there is nothing to align.
            if (focusedPosition == null) return

            // focused position unchanged: only finish a pending scroll
            if (focusedPosition == lastFocusedPosition)
            {
                // Repeated scroll callbacks at the same position trigger at most one extra scroll
                // after a change.
                if (scrollPending) {
                    scrollPending = false
                    smoothScrollTo(controller.contentGridView, controller.scroller, focusedPosition)
                }
                return
            }

            lastFocusedPosition = focusedPosition

            // Positions where the controller reports movie tiles always count as content tiles.
            val isLast = focusedPosition.let {
                controller.hasMovieTilesAt(it)
            }
            val isContentTile = isLast ||
                    controller.contentGridView.adapter.let {
                        if (it is CompositeRecyclerAdapter)
                            it.getLocalAdapterItem(focusedPosition)?.getLocalAdapter() is TvModuleBeltItem
                        else
                            false
                    }

            // Margins are reset only when either flag flips. For example, moving from a belt to a
            // non-belt row makes isContentTile false against wasContentTile true.
            val changed = isContentTile != wasContentTile || isLast != wasOnEdge
            scrollPending = changed
            if (changed) controller.setGridMargins(isContentTile)
            wasContentTile = isContentTile
            wasOnEdge = isLast

            smoothScrollTo(controller.contentGridView, controller.scroller, focusedPosition)
        }
    }
}

/**
 * Matches only FullWidthItemView.
 */
internal val CategoriesController.tilesFilter : (View) -> Boolean
    get() = {

            view -> view is FullWidthItemView
    }


class SingleCategoryFocusAction(
    private val controller: CategoriesController
) : (BaseMediaItem) -> Unit {
    override operator fun invoke(tile: BaseMediaItem) {
        // The controller is made focusable before the tile is handled. Logging happens only in
        // debug builds.
        CategoriesController.makeFocusable(controller)
        if (BuildConfig.DEBUG)
            loggerCache.onNext("\ni::${determineLogTag(controller)} - ${"onMediaFocusedCallback item: ${tile.type}"}")

        controller.onMediaFocused(tile)
    }
}

class MenuAdapterAction(
    private val controller: CategoriesController
) : () -> Unit {
    override operator fun invoke() {
        controller.restoreFocus()
    }
}

class ScrollToTopAction(
    private val adapter: CompositeRecyclerAdapter,
    private val controller: CategoriesController
) : () -> Unit {
    override operator fun invoke() {
        // Clearing every belt's fade means no item starts faded after the jump to the top.
        adapter.localAdapters.forEach {
            if (it is TvModuleBeltItem) {
                (it as TvModuleBeltItem).fadeBeforePosition = 0
            }
        }
        (adapter.getLocalAdapterItem(adapter.itemCount - 2))?.getLocalAdapter().let {
            (it as? TvModuleBeltItem)?.dimmed = false
        }
        with(controller) {
            contentGridView.alpha = 1f
            // The grid starts 200 converted to pixels below its place and slides back over 400 ms.
            // At density 2 that is 400 px. Calling this with no activity throws.
            contentGridView.translationY = 200.toPx(activity!!).toFloat()
            contentGridView.animate()?.translationY(0f)?.setDuration(400)?.setListener(focusListener)?.start()
            // This jump happens at once, while the slide animation is still running.
            contentGridView.scrollToPosition(0)
        }
    }
}

class MultipleCategoriesGridAction(
    private val controller: CategoriesController
) : () -> Unit {
    override operator fun invoke() {
        controller.restoreFocus()
    }
}

class MultipleCategoriesGridFocusAction(
    private val controller: CategoriesController
) : (BaseMediaItem) -> Unit {
    override operator fun invoke(tile: BaseMediaItem) {
        CategoriesController.makeFocusable(controller)
        if (BuildConfig.DEBUG)
            loggerCache.onNext("\ni::${determineLogTag(controller)} - ${"onMediaFocusedCallback item: ${tile.type}"}")

        controller.onMediaFocused(tile)
    }
}

class MultipleCategoriesBeltsAction(
    private val controller: CategoriesController
) : () -> Unit {
    override operator fun invoke() {
        controller.restoreFocus()
    }
}
