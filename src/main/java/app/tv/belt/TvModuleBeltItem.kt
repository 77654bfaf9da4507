/*
 * Sets up one module row for the TV screen. On each bind it sizes the inner grid by tile kind,
 * resets its decorations, attaches a new content adapter, switches between the grid and an empty
 * view, and applies fade or dim alpha. While attached to the outer RecyclerView it is registered
 * on the app event bus and forwards jump and tile focus events to the base handlers. A selection
 * requested before the grid is bound is kept in pendingSelection and applied by the next bind that
 * shows tiles in range. Recycling a view holder clears its inner adapter.
 */
package app.tv.belt

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import app.player.JumpEvent
import com.welveza.core4.extensions.setHeight
import com.welveza.core4.extensions.setMargins
import com.welveza.core4.extensions.toPx
import decorations.ExtraPaddingDecoration
import decorations.Padding6Decoration
import decorations.SideNavBeltDecoration
import decorations.SportTileDecoration
import java.lang.ref.WeakReference
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt.ContentBeltModuleAdapter
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R
import org.greenrobot.eventbus.Subscribe

/**
 * Null start or stop animation positions reach the adapter as -1, and startFaded controls both the
 * title alpha and the item fading below.
 */
open class TvModuleBeltItem(context: Context,
                       module: Module,
                       private val presenter: SlotPresenter,
                       private val startAnimationPosition: Int? = null,
                       private val stopAnimationPosition: Int? = null,
                       private var startFaded: Boolean = false,
                       private val compactMovies: Boolean = false,
                       private val smallBelt: Boolean = false)
    : BaseModuleBeltItem(context, module, R.layout.view_tv_module, R.id.module_recycler_view), PositionSelectable {

    /**
     * -1 means no request. Every setSelectedPosition call sets it, and only a bind that finds it
     * in range resets it.
     */
    private var pendingSelection = -1

    /**
     * When set, bind gives items whose adapter position is below this value alpha 0, but only
     * while startFaded is false. Example: with 3, items 0 to 2 are hidden and 3 onward are shown.
     */
    var fadeBeforePosition = -1

    /**
     * A dimmed belt is drawn faint, as the row left behind when the last row is entered.
     */
    var dimmed = false

    val isCompactMovies: Boolean
        get() = compactMovies

    /**
     * Returns null once the grid is gone or before one was bound.
     */
    final override fun getSelectedPosition(): Int? {
        return gridViewRef?.get()?.run {
            return selectedPosition
        }
    }

    /**
     * The request stays pending even when the grid takes it now, so the next bind selects it again
     * if it is in range. Exceptions from the grid are swallowed, which leaves the request to that
     * bind.
     */
    final override fun setSelectedPosition(position: Int) {
        pendingSelection = position
        gridViewRef?.get()?.run {
            try {
                setSelectedPosition(position)
                scrollToPosition(position)
            } catch (e: Exception) {
            }
        }
    }

    final override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        OnDemandApp.shared.bus.register(this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)

        if (fadeBeforePosition != -1) {
            viewHolder.itemView.alpha = if ((viewHolder.adapterPosition < fadeBeforePosition) && !startFaded) 0f else 1f
        }
        // Checked after the fade, so dimming overrides any fade alpha.
        if (dimmed) {
            viewHolder.itemView.alpha = DIMMED_ALPHA
        }

        val titleView = viewHolder.itemView.findViewById(R.id.module_title) as TextView
        val leftMargin = context.resources.getDimensionPixelSize(R.dimen.side_navigation_belt_title_left_margin)
        titleView.setMargins(leftMargin)
        // The title animates to its alpha over 400 ms on every bind, including rebinds.
        titleView.animate().alpha(if (startFaded) 0f else 1f).setDuration(400L)
                .start()

        val thumbnailView = viewHolder.itemView.findViewById<AppCompatImageView>(R.id.module_sponsor_logo)
        val emptyView = viewHolder.itemView.findViewById<View>(R.id.module_empty_view)
        val recyclerView = viewHolder.itemView.findViewById<HorizontalGridView>(R.id.module_recycler_view)

        val isCircular = module.hasCircularTiles()
        val isMovieTiles = module.hasMovieTiles()
        val isLargeLandscape = module.hasLargeLandscapeTiles()
        val isFullWidthPortrait = smallBelt && (module.tileLayout?.equals("fullWidthPortrait", true) == true)
        val isCompactMovies = compactMovies


        // Height by tile kind: circular 290 and compact movies 350, both through toPx; other
        // movies use padding_less plus featuredTileWidth; large landscape uses 223 or 251 by
        // smallBelt; the rest use tileHeight plus the spacing dimension.
        val height = if (isCircular) {
            290.toPx(recyclerView.context)
        } else if (isMovieTiles) {
            if (isCompactMovies) {
                350.toPx(recyclerView.context)
            } else {
                recyclerView.resources.getDimensionPixelSize(R.dimen.padding_less) +
                        TileLayoutConfig.featuredTileWidth
            }
        } else if (isLargeLandscape) {
            val largeLandscapeTileHeight = if (smallBelt) { 223 } else { 251 }
            largeLandscapeTileHeight.toPx(recyclerView.context)
        } else {
            val spacing = if (smallBelt) {
                R.dimen.small_belt_spacing
            } else {
                R.dimen.padding_more
            }
            TileLayoutConfig.tileHeight +
                    recyclerView.resources.getDimensionPixelSize(spacing)
        }

        recyclerView.setHeight(height)

        val leftMarginRecyclerView = recyclerView.resources.getDimensionPixelSize(R.dimen.side_navigation_grid_padding_left)
        recyclerView.setMargins(leftMarginRecyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.isFocusable = true
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

        recyclerView.initialPrefetchItemCount = 10
        recyclerView.windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
        recyclerView.windowAlignmentOffset = 0

        // Bound views are reused, so old decorations must be removed first; otherwise each bind
        // would add one more and stack their spacing.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }

        if (isMovieTiles) {
            if (isCompactMovies) {
                recyclerView.addItemDecoration(ExtraPaddingDecoration())
            } else {
                recyclerView.addItemDecoration(Padding6Decoration())
            }
        } else if (isLargeLandscape) {
            recyclerView.addItemDecoration(SportTileDecoration())
        } else {
            recyclerView.addItemDecoration(SideNavBeltDecoration())
        }

        val modulePresenter = ModulePresenter(module, presenter)
        // A new adapter is built on every bind, so the inner list starts fresh for this module.
        recyclerView.adapter = ContentBeltModuleAdapter(recyclerView.context, module, modulePresenter,
                startAnimationPosition ?: -1, stopAnimationPosition ?: -1,
                startFaded, isCompactMovies)

        // For an empty module the grid is hidden, the empty view is shown, and any pending
        // selection is kept for a later bind.
        val visible = (recyclerView.adapter?.itemCount ?: 0) > 0

        recyclerView.visibility = if (visible) View.VISIBLE else View.GONE
        emptyView.visibility = if (visible) View.GONE else View.VISIBLE

        titleView.text = module.title
        gridViewRef = WeakReference(recyclerView)

        // Apply a selection that was requested before the grid was bound
        if (visible) {
            pendingSelection.let {
                // An out-of-range request stays pending. Example: a pending 5 with 3 items is not
                // applied and is kept.
                val itemCount: Int = recyclerView.adapter?.itemCount ?: 1
                if (it >= 0 && it < itemCount) {
                    recyclerView.setSelectedPosition(it)
                    pendingSelection = -1
                }
            }
        }
    }

    final override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        OnDemandApp.shared.bus.unregister(this)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    @Subscribe
    fun onEvent(event: JumpEvent) {
        onJumpTileEvent(event)
    }

    @Subscribe
    fun onEvent(event: TileFocusEvent) {
        onTileFocus(event)
    }

    /**
     * Clears the inner adapter of the recycled holder; the next bind then attaches a new one.
     */
    final override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        super.onViewRecycled(viewHolder)
        val recyclerView = viewHolder.itemView.findViewById<HorizontalGridView>(R.id.module_recycler_view)
        recyclerView?.run {
            val moduleAdapter = recyclerView.adapter as? ContentBeltModuleAdapter
            moduleAdapter?.run {
                moduleAdapter.clear()
            }
        }
    }

    private companion object {
        /**
         * The alpha given to a dimmed belt.
         */
        const val DIMMED_ALPHA = 0.3f
    }
}
