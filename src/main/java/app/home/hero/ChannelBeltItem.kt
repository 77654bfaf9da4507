/*
 * A list item that holds a horizontal belt of channel tiles for one FeaturedContent, and lets
 * outside code read or restore the selected tile through PositionSelectable. Creation styles the
 * title and the grid and adds spacing once. Binding attaches a fresh ChannelBeltAdapter filled
 * with featured.items, applies the alpha rule, and then applies any selection that was requested
 * before the grid could take it. The grid is held through a weak reference, so selection calls
 * quietly do nothing once the view has been collected.
 */
package app.home.hero

import com.welveza.core4.extensions.setMargins
import com.welveza.core4.extensions.toPx
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.resourceToPixelSize
import app.tv.belt.PositionSelectable
import com.github.chuross.recyclerviewadapters.ViewItem
import java.lang.ref.WeakReference
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.home.ChannelBeltAdapter
import nz.co.obretor.ondemand.tv.R

class ChannelBeltItem(context: Context, val featured: FeaturedContent) : ViewItem(context, R.layout.view_channel_belt), PositionSelectable {

    /**
     * Set at both create and bind time; once the grid is collected, get() returns null and
     * getSelectedPosition reports null.
     */
    private var gridRef: WeakReference<HorizontalGridView?>? = null
    /**
     * -1 turns the alpha rule off. Otherwise rows whose adapter position is below this value are
     * hidden: with a threshold of 2, position 1 gets alpha 0 and position 2 gets alpha 1.
     */
    var alphaThreshold: Int = -1
    /**
     * -1 means no request is pending. It is cleared in bind only after an in-range position has
     * been applied.
     */
    private var pendingSelection: Int = -1

    override fun getSelectedPosition(): Int? {
        gridRef?.get()?.apply {
            return this.selectedPosition
        }
        return null
    }

    override fun setSelectedPosition(position: Int) {
        // The position is recorded first, so if there is no grid yet, or the grid throws, the next
        // bind still applies it.
        pendingSelection = position
        gridRef?.get()?.apply {
            try {
                this.selectedPosition = position
                this.scrollToPosition(position)
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val gridView = holder.itemView.findViewById<HorizontalGridView>(R.id.channel_recycler_view)

        gridRef = WeakReference(gridView)
        // A new adapter is built on every bind, so the grid always reflects the current
        // featured.items.
        gridView?.adapter = ChannelBeltAdapter(gridView.context, featured).apply {
            addAll(featured.items)
        }

        if (alphaThreshold != -1) {
            holder.itemView.alpha = if (holder.getAdapterPosition() < this.alphaThreshold) 0f else 1f
        }
        // If the adapter is null, the size falls back to 1 and only a pending 0 is applied. With 5
        // items, a pending 3 is applied and reset, while a pending 7 stays pending.
        val size = gridView.adapter?.itemCount ?: 1
        if (pendingSelection in 0 until size) {
            gridView.selectedPosition = pendingSelection
            pendingSelection = -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)

        val display = (OnDemandApp.shared.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getRealSize(size)

        viewHolder.itemView.setMargins(bottom = 50.toPx(context))

        viewHolder.itemView.findViewById<TextView>(R.id.channel_title).apply {
            val margin = resources.getDimensionPixelSize(R.dimen.side_navigation_channel_belt_title_left_margin)

            textSize = 16f
            this.setMargins(start = margin)
            text = featured.title
        }

        viewHolder.itemView.findViewById<HorizontalGridView>(R.id.channel_recycler_view).apply {

            this.setHasFixedSize(true)

            this.setMargins(resources.getDimensionPixelSize(R.dimen.live_belt_grid_padding_left))

            isFocusable = true
            descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            // With BOTH_EDGE alignment, the selected tile is held at the offset, except where that
            // would scroll past either end of the belt.
            windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
            windowAlignmentOffset = 0
            // The count check keeps a single SpacingDecoration even if this setup runs again on
            // the same grid.
            if (this.getItemDecorationCount() == 0) {
                addItemDecoration(SpacingDecoration(this))
            }
            gridRef = WeakReference<HorizontalGridView?>(this)
        }

        return viewHolder
    }

    /**
     * Gives each tile a right gap and a bottom gap from dimension resources and no left or top
     * gap, reading the resources on every layout pass.
     */
    private class SpacingDecoration(private val gridView: HorizontalGridView) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = 0
            outRect.right = resourceToPixelSize(this@SpacingDecoration.gridView.context, R.dimen.side_navigation_channel_belt_tile_right_margin)
            outRect.top = 0
            outRect.bottom = resourceToPixelSize(this@SpacingDecoration.gridView.context, R.dimen.padding_less)
        }
    }
}
