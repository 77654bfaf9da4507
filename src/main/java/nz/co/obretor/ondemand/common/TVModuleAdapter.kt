/*
 * Renders one content module as a TV row. Each bind sets the title, an optional bookmark icon, a
 * belt height that depends on tile shape and an empty-state view, and builds a new
 * ContentBeltModuleAdapter for the belt. While attached to a RecyclerView the adapter is
 * registered on the default EventBus and passes slot and BVOD events to the base-class handlers.
 * Only the most recently bound belt is kept, weakly, in beltRef.
 */
package nz.co.obretor.ondemand.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import g3.ModulePresenter
import g3.SlotPresenter
import i4.BeltItemDecoration
import java.lang.ref.WeakReference
import n2.SlotEvent
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt.ContentBeltModuleAdapter
import nz.co.obretor.ondemand.tv.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import p2.BaseModuleAdapter
import u2.BvodEvent
import x4.AppForegroundState

open class TVModuleAdapter(
    context: Context,
    module: Module,
    private val slotPresenter: SlotPresenter,
    private val position: Int? = null
) : BaseModuleAdapter(context, module, R.layout.view_tv_module, R.id.module_recycler_view) {

    /**
     * Lazy, so the feature flag is read once per adapter, on first need.
     */
    private val hasNewBvodBelt: Boolean by lazy {
        OnDemandApp.getInstance().isFeatureEnabled("play-bvod-channel-name-description")
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Paired with the unregister in onDetachedFromRecyclerView; EventBus rejects a second
        // register of the same instance, so each attach must be followed by a detach.
        EventBus.getDefault().register(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val titleView: TextView = holder.itemView.findViewById(R.id.module_title)
        if (module is FeaturedFavourites) {
            // Drawables are set in both branches so a reused title view never keeps an icon from
            // an earlier bind.
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_icon, 0, 0, 0)
            titleView.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.padding_more)
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        val emptyView: View = holder.itemView.findViewById(R.id.module_empty_view)
        val belt: HorizontalGridView = holder.itemView.findViewById(R.id.module_recycler_view)

        // Circular tiles use a branded height, the new dimension when the flag is on; all other
        // modules use the shared default belt height.
        if (module.hasCircularTiles()) {
            val param: RelativeLayout.LayoutParams = belt.layoutParams as RelativeLayout.LayoutParams
            param.height = belt.resources.getDimensionPixelSize(
                    if (hasNewBvodBelt) R.dimen.branded_category_belt_height_new
                    else R.dimen.branded_category_belt_height
            )
            belt.layoutParams = param
        } else {
            val param: RelativeLayout.LayoutParams = belt.layoutParams as RelativeLayout.LayoutParams
            param.height = AppForegroundState.defaultBeltHeight
            belt.layoutParams = param
        }

        belt.setHasFixedSize(true)
        belt.isFocusable = true
        belt.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        belt.setInitialPrefetchItemCount(10)
        belt.windowAlignment = HorizontalGridView.WINDOW_ALIGN_BOTH_EDGE
        belt.windowAlignmentOffset = 0
        // The guard stops decorations from stacking when the same belt view is bound again.
        if (belt.itemDecorationCount == 0) {
            belt.addItemDecoration(BeltItemDecoration())
        }
        // A null position is passed on as -1.
        belt.adapter = ContentBeltModuleAdapter(belt.context, this.module,
                ModulePresenter(this.module, this.slotPresenter), this.position ?: -1)
        belt.visibility = when (belt.adapter?.itemCount ?: 0 > 0) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        // The empty view shows only when an adapter is set and it has zero items.
        emptyView.visibility = when ((belt.adapter) != null && (belt.adapter?.itemCount == 0)) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        titleView.text = module.title

        // The background view is optional in the layout and shows only for circular tiles with the
        // flag on.
        holder.itemView.findViewById<View>(R.id.module_background)?.apply {
            val showBvodRectangleBackground = module.hasCircularTiles() && hasNewBvodBelt
            visibility = if (showBvodRectangleBackground) View.VISIBLE else View.GONE
        }
        // A weak reference, so the adapter does not keep a recycled belt view alive.
        beltRef = WeakReference(belt)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    @Suppress("UNUSED")
    @Subscribe
    fun onEvent(event: SlotEvent) {
        // Handled in the base class, which receives events only while the adapter is registered.
        handleSlotEvent(event)
    }

    @Subscribe
    fun onEvent(event: BvodEvent) {
        handleBvodEvent(event)
    }
}
