/*
 * Wraps a module's horizontal tile grid as one item of an outer list, and turns focus moves and
 * jump requests inside that grid into scrolling and analytics events. The grid is held through a
 * weak reference that is refreshed each time a view holder is created or bound. The jump and tile
 * focus handlers read the focused tile's position from that grid and return early when the grid,
 * focused child, layout manager or adapter is missing. onTileFocus calls onItemScrolled, which
 * uses lastModuleId, lastPosition and scrollPending to send a module scroll event at most once per
 * module id for this instance. trackItemEvent fills position fields into the matching v1 and v2
 * analytics bundles and hands them to trackBundles.
 */
package app.tv.belt

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import app.player.JumpEvent
import com.github.chuross.recyclerviewadapters.ViewItem
import java.lang.ref.WeakReference
import java.util.Date
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.JumpTileDirection
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module

/**
 * Subclasses supply the layout and the id of the HorizontalGridView inside it, and every grid
 * lookup here uses that id.
 */
abstract class BaseModuleBeltItem(context: Context,
                                  val module: Module,
                                  @LayoutRes layoutRes: Int,
                                  @IdRes val recyclerViewId: Int
): ViewItem(context, layoutRes){

    /**
     * onTileFocus writes these two fields only after calling onItemScrolled, so during that call
     * they still describe the previous focus.
     */
    var lastModuleId: String? = null
    var lastPosition: Int? = null
    /**
     * Set when focus is seen for the first time or lands on the same position again; the next
     * focus move to a different position consumes it.
     */
    var scrollPending : Boolean = false

    /**
     * The shown code only adds to this set, so MODULE_SCROLL goes out once per module id for the
     * life of this item.
     */
    val trackedModuleIds = HashSet<String>()

    companion object {
        // The throttle lives in the companion, so it is shared by every belt item: a jump accepted
        // in one belt blocks jumps in all belts for the next second.
        private val throttle = ScrollThrottle()
    }

    // Ignores jumps that arrive within a second of the previous accepted one
    private class ScrollThrottle {
        private var lastActionTime: Long = 0
        fun isThrottled(): Boolean = synchronized(this) {
            val lastActionInMills = lastActionTime
            val now = Date().time
            // Rejected calls do not move lastActionTime. Example: accepted at t=10000, a call at
            // 10800 is throttled, and a call at 11000 is accepted.
            if (lastActionInMills > 0 && now - lastActionInMills < 1000) {
                return true
            }
            lastActionTime = now
            return false
        }
    }

    /**
     * Weak, so this item does not keep a discarded grid alive; each bound view holder replaces it.
     */
    var gridViewRef: WeakReference<HorizontalGridView?>? = null

    fun onJumpTileEvent(event: JumpEvent) {
        val direction = event.direction
        synchronized(this) {
            val gridView: HorizontalGridView = gridViewRef?.get() ?: return
            val focusedChild = gridView.focusedChild ?: return
            val currentPosition: Int = gridView.layoutManager?.getPosition(focusedChild) ?: return
            val itemCount: Int = gridView.adapter?.itemCount ?: return
            // The throttle is checked only after every lookup succeeds, so a jump with no focused
            // tile does not use up the one-second window.
            if (throttle.isThrottled()) {
                return
            }
            var nextPosition: Int
            if (direction == JumpTileDirection.RIGHT) {
                if (currentPosition >= itemCount - 1) {
                    return
                }
                // From position 0 or 1 the grid jumps to 4; otherwise it moves ahead by 2, clamped
                // to the last index. Example: with 10 items, 0 goes to 4, and 8 goes to 10, which
                // is clamped to 9.
                nextPosition = if (currentPosition > 1) currentPosition + 2 else 4
                nextPosition = Math.min(nextPosition, itemCount - 1)
                gridView.smoothScrollToPosition(nextPosition)
                trackItemEvent(nextPosition, AnalyticsEvent.MODULE_SCROLL_JUMP_RIGHT)
            } else {
                if (currentPosition <= 0) return
                // The grid moves back by 2 while at least 4 items are at or after the current
                // position; otherwise it goes to itemCount - 5, clamped at 0. Example: with 10
                // items, 6 goes to 4 and 9 goes to 5; with 3 items, 2 gives -2, which becomes 0.
                nextPosition = if (currentPosition <= itemCount - 4) {
                    currentPosition - 2
                } else {
                    itemCount - 5
                }
                nextPosition = Math.max(0, nextPosition)
                gridView.smoothScrollToPosition(nextPosition)
                trackItemEvent(nextPosition, AnalyticsEvent.MODULE_SCROLL_JUMP_LEFT)
            }
        }
    }

    open fun onMoreLinkReached(link: ContentLink) {}

    fun onTileFocus(event: TileFocusEvent) {
        // Events for other modules are ignored. A missing layout manager gives a null position,
        // and a missing adapter gives a count of 0.
        if (module.id != event.moduleId) return
        val gridView: HorizontalGridView = gridViewRef?.get() ?: return
        val focusedChild = gridView.focusedChild ?: return
        val currentPosition: Int? = gridView.layoutManager?.getPosition(focusedChild)
        val itemCount = gridView.adapter?.itemCount ?: 0
        onItemScrolled(focusedChild, currentPosition, itemCount)
        lastModuleId = module.id
        lastPosition = currentPosition
    }

    /**
     * This locks the same monitor as the synchronized(this) block in onJumpTileEvent, so scroll
     * tracking and jumps never run together on one item.
     */
    @Synchronized
    open fun onItemScrolled(view: View,
                               position: Int?,
                               itemCount: Int) {
        val moduleId = module.id ?: return
        // Track only while this module is the last focused one, or when none was recorded yet
        if (moduleId == lastModuleId || lastModuleId == null) {
            // Trace: the first focus has lastPosition null, so it only sets scrollPending; the
            // next focus at a different position sends MODULE_SCROLL if the id is untracked.
            // MODULE_SCROLL_END is sent every time focus moves onto the last index, not just once.
            if (lastPosition != null && lastPosition != position) {
                if (scrollPending) {
                    scrollPending = false
                    if (!trackedModuleIds.contains(moduleId)) {
                        val event = AnalyticsEvent.MODULE_SCROLL
                        trackItemEvent(position, event = event)
                        trackedModuleIds.add(moduleId)
                    }
                }
                if (position == (itemCount - 1)) {
                    trackItemEvent(position, event = AnalyticsEvent.MODULE_SCROLL_END)
                }

            } else {
                scrollPending = true
            }
        }
        // Runs whatever the tracking branch did, and fires when the position is one past the last
        // index of module.items.
        if (position == module.items.size && module.moreLink != null) {
            onMoreLinkReached(module.moreLink!!)
        }
    }

    /**
     * Only keys already present in a bundle are overwritten, so fields a bundle lacks stay absent.
     * A null module.position counts as -1 and is never written. If no v2 bundle is found, nothing
     * is sent, even when v1 exists, and a null v1 is passed on as is.
     */
    fun trackItemEvent(position: Int?, event: AnalyticsEvent) {
        var v1 = SegmentAnalyticsBundle.findEventBundle(event, module.analytics)
        if (v1 != null) {
            module.parent?.run {
                // Runs with module.parent as receiver and merges its FOLLOW_LINK properties first,
                // so the position puts below override any of the same keys.
                v1.properties?.putAll(combineAnalyticsProperties(AnalyticsEvent.FOLLOW_LINK))
            }
            position?.run {
                if (v1.properties?.containsKey(AnalyticsProperty.ITEM_POSITION.v1) == true) {
                    v1.properties?.put(AnalyticsProperty.ITEM_POSITION.v1, position.toString())
                }
            }
            if ((module.position ?: -1) > 0) {
                if (v1.properties?.containsKey(AnalyticsProperty.MODULE_POSITION.v1) == true) {
                    v1.properties?.put(AnalyticsProperty.MODULE_POSITION.v1, module.position.toString())
                }
            }
        }
        var v2 = SegmentAnalyticsBundle.findEventBundle(event, module.analyticsV2, segment = true) ?: return
        module.parent?.run {
            v2.properties?.putAll(combineAnalyticsProperties(AnalyticsEvent.FOLLOW_LINK, segment = true))
        }
        position?.run {
            if (v2.properties?.containsKey(AnalyticsProperty.ITEM_POSITION.v2) == true) {
                v2.properties?.put(AnalyticsProperty.ITEM_POSITION.v2, position.toString())
            }
        }
        if ((module.position ?: -1) > 0) {
            if (v2.properties?.containsKey(AnalyticsProperty.MODULE_POSITION.v2) == true) {
                v2.properties?.put(AnalyticsProperty.MODULE_POSITION.v2, module.position.toString())
            }
        }
        trackBundles(v1, v2)
    }

    /**
     * Open so subclasses can change how the pair is delivered; the v2 bundle is sent with the
     * extra true flag.
     */
    open fun trackBundles(v1: SegmentAnalyticsBundle?, v2: SegmentAnalyticsBundle) {
        Segment.shared.track(OnDemandApp.shared.baseContext, v1)
        Segment.shared.track(OnDemandApp.shared.baseContext, v2, true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, layout: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, layout)
        gridViewRef = WeakReference(viewHolder.itemView.findViewById<HorizontalGridView>(recyclerViewId))
        return viewHolder
    }

    /**
     * Re-reading the grid on every bind keeps gridViewRef pointing at the grid of the view holder
     * bound last.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        val recyclerView = viewHolder.itemView.findViewById<HorizontalGridView>(recyclerViewId)
        recyclerView?.run {
            gridViewRef = WeakReference(this)
        }
    }
}
