/*
 * Shows a module's content links in a horizontal Leanback grid inside a belt row. On each bind it
 * sizes the grid by tile shape, sets alignment and decorations, and attaches a new
 * TvPlayerBeltModuleAdapter. It registers on the app event bus when attached to a RecyclerView and
 * unregisters on detach or clear, passing focus and jump events to base-class handlers. The bound
 * grid is held through a weak reference so clear can reset its adapter later, and a selection
 * requested before binding is applied on the next bind if it is in range.
 */
package app.tv.belt

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.setHeight
import com.welveza.core4.extensions.setMargins
import com.welveza.core4.extensions.toPx
import decorations.Padding6Decoration
import decorations.SideNavBeltDecoration
import decorations.SportTileDecoration
import org.greenrobot.eventbus.Subscribe
import app.player.JumpEvent
import java.lang.ref.WeakReference
import java.util.HashMap
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt.TvPlayerBeltModuleAdapter
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R

/**
 * Belt item that shows a module's tiles in a horizontal grid.
 */
class ContentBeltModuleView(
    context: Context,
    module: Module,
    private val slotPresenter: SlotPresenter,
    private val initialPosition: Int? = null,
    private var endPosition: Int? = null,
    overrideSlotName: String = "in_player_belt",
    private val segmentName: String? = null,
    private val leftAligned: Boolean = false,
    private val pageIndex: Int = -1,
    private val pageSize: Int = 0,
    private val contentLinks: List<ContentLink>
) : BaseModuleBeltItem(context, module, R.layout.view_tv_module, R.id.module_recycler_view) {

    /**
     * Added as the slot-name property of every impression sent from trackBundles; defaults to
     * "in_player_belt".
     */
    private val slotName = overrideSlotName
    var titleView: TextView? = null
    /**
     * Read only in onBindViewHolder, so a change shows up when the item is next bound.
     */
    var titleVisible: Boolean = false
    /**
     * A value of -1 means nothing is pending. A valid value is applied and reset to -1 in
     * onBindViewHolder.
     */
    var pendingSelection: Int = -1
    private val fadeBeforePosition = -1

    override fun trackBundles(event: SegmentAnalyticsBundle?, tile: SegmentAnalyticsBundle) {
        // add in slot name property
        val impressionEvent = SegmentAnalyticsBundle()
        impressionEvent.event = tile.event
        impressionEvent.name = tile.name
        impressionEvent.type = tile.type
        impressionEvent.properties = HashMap()
        // Every copied value must be non-null, because the !! assertion throws on a key mapped to
        // null.
        tile.properties?.keys?.forEach { impressionEvent.properties!![it] = tile.properties!![it]!! }
        // Put after the copy so it replaces any slot name the tile already carried.
        impressionEvent.properties?.put(AnalyticsProperty.SLOT_NAME.v2, slotName)
        Segment.shared.track(OnDemandApp.shared.baseContext, impressionEvent, true)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Lets the @Subscribe methods below receive bus events until onDetachedFromRecyclerView or
        // clear unregisters this item.
        OnDemandApp.shared.bus.register(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        if (fadeBeforePosition != -1) {
            holder.itemView.alpha = if (holder.adapterPosition < fadeBeforePosition) 0f else 1f
        }

        // Points at the title of the holder bound most recently.
        titleView = holder.itemView.findViewById(R.id.module_title)

        titleView?.let {
            it.setMargins(
                start = context.resources.getDimensionPixelSize(R.dimen.side_navigation_belt_title_left_margin)
            )
        }

        // INVISIBLE keeps the title's space, so showing or hiding it does not shift the grid
        // vertically.
        titleView?.visibility = if (titleVisible) View.VISIBLE else View.INVISIBLE
        titleView?.text = module.title

        val emptyView = holder.itemView.findViewById<View>(R.id.module_empty_view)
        val recyclerView = holder.itemView.findViewById<HorizontalGridView>(R.id.module_recycler_view)

        val circularTiles = module.hasCircularTiles()
        val movieTiles = module.hasMovieTiles()
        val landscapeTiles = module.hasLargeLandscapeTiles()
        val portraitTiles = module.tileLayout?.equals("fullWidthPortrait", ignoreCase = true)

        // The checks run in order, so circular beats movie and movie beats landscape. For example,
        // a module with both movie and landscape tiles gets featuredTileWidth plus padding_less.
        val beltHeight = if (circularTiles) {
            290.toPx(recyclerView.context)
        } else if (movieTiles) {
            TileLayoutConfig.featuredTileWidth + recyclerView.resources.getDimensionPixelSize(R.dimen.padding_less)
        } else if (landscapeTiles) {
            208.toPx(recyclerView.context)
        } else {
            TileLayoutConfig.tileHeight + recyclerView.resources.getDimensionPixelSize(R.dimen.small_belt_spacing)
        }

        recyclerView.setHeight(beltHeight)

        recyclerView.setMargins(
            start = recyclerView.resources.getDimensionPixelSize(
                R.dimen.side_navigation_grid_padding_left
            )
        )

        recyclerView.setHasFixedSize(true)

        // default focusability for content
        recyclerView.isFocusable = true
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

        recyclerView.setInitialPrefetchItemCount(10)

        if (leftAligned) {
            recyclerView.setWindowAlignmentOffset(
                recyclerView.resources.getDimensionPixelSize(R.dimen.padding_more)
            )
            recyclerView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_LOW_EDGE)
            // -1f turns off the percent offset, so only the fixed padding_more pixel offset places
            // the selected tile against the low edge.
            recyclerView.setWindowAlignmentOffsetPercent(-1f)
            recyclerView.setItemAlignmentOffsetPercent(0.0f)
        } else {
            // no margin
            recyclerView.setWindowAlignmentOffset(0)
            recyclerView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_BOTH_EDGE)
        }

        // remove item decorations
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }

        // update item decorations
        when {
            // This order differs from the height checks: circular tiles fall to the else branch
            // and get SideNavBeltDecoration.
            movieTiles -> recyclerView.addItemDecoration(Padding6Decoration())
            landscapeTiles -> recyclerView.addItemDecoration(SportTileDecoration())
            else -> recyclerView.addItemDecoration(SideNavBeltDecoration())
        }

        // A new presenter and adapter are made on every bind, replacing whatever the reused grid
        // held.
        val modulePresenter = ModulePresenter(module, slotPresenter)

        val adapter = TvPlayerBeltModuleAdapter(
            recyclerView.context,
            module,
            modulePresenter,
            compact = false,
            useLargeLandscape = false,
            tileIndex = initialPosition ?: -1,
            items = contentLinks
        )

        recyclerView.adapter = adapter

        // With no items the grid is hidden as GONE. The empty view is hidden in both cases.
        val hasContent =  (recyclerView.adapter?.itemCount?:0) > 0
        recyclerView.visibility = if (hasContent) View.VISIBLE else View.GONE
        emptyView.visibility = View.GONE

        // A weak reference so this item does not keep a recycled grid alive; clear reads it later.
        gridViewRef = WeakReference(recyclerView)

        // apply deferred pending selection for belt
        if (hasContent) {
            val totalItemCount = recyclerView.adapter?.itemCount?:1
            // A selection is applied only if it falls inside the item count. For example,
            // pendingSelection 5 with 3 items stays pending for a later bind.
            if (pendingSelection >= 0 && pendingSelection < totalItemCount) {
                recyclerView.setSelectedPosition(pendingSelection)
                pendingSelection = -1
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        OnDemandApp.shared.bus.unregister(this)
        // Resets the adapter of the last bound grid through the weak reference before the base
        // class detaches.
        clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun clear() {
        OnDemandApp.shared.bus.unregister(this)
        // Does nothing if the grid was never bound or has already been garbage collected.
        gridViewRef?.get()?.run {
            (adapter as? TvPlayerBeltModuleAdapter)?.apply {
                clear()
                recycled = true
            }
            // Also drops the grid's child tile views, which onViewRecycled does not do.
            removeAllViews()
        }
    }

    @Subscribe
    fun onEvent(event: TileFocusEvent) {
        // Passes focus events to the base-class handler while registered on the bus.
        onTileFocus(event)
    }

    @Subscribe
    fun onEvent(event: JumpEvent) {
        // Passes jump events to the base-class handler in the same way.
        onJumpTileEvent(event)
    }

    /**
     * Called when a view created by this adapter has been recycled.
     *
     * @param holder The ViewHolder for the view being recycled
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        // Clears only the recycled holder's adapter. Bus registration and the weak grid reference
        // are left as they are.
        holder.itemView.findViewById<HorizontalGridView>(R.id.module_recycler_view)?.run {
            (adapter as? TvPlayerBeltModuleAdapter)?.apply {
                clear()
                recycled = true
            }
        }
    }
}
