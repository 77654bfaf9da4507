/*
 * Wraps one page module as a one-item adapter that shows the module as a content grid.
 * onCreateViewHolder inflates the grid layout and gives the holder this adapter's
 * SlotModulePresenter. onBindViewHolder then reads the holder's presenter to build the inner
 * RecyclerView's adapter. An empty FeaturedFavourites module gets a one-column ModuleItemAdapter;
 * every other module gets a five-column ContentGridItemAdapter with a right offset decoration.
 */
package tv.ui.modules

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.chuross.recyclerviewadapters.ItemAdapter
import decorations.RightOffsetDecoration
import moduleview.ModuleItemAdapter
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ContentGridItemAdapter
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ContentGridItemViewHolder
import nz.co.obretor.ondemand.tv.R

class SlotModuleAdapter(context: Context, module: Module, slotPresenter: SlotPresenter?) : ItemAdapter<Module, RecyclerView.ViewHolder>(context) {

    companion object {
        const val VIEW_ADAPTER_ID = 3
        const val VIEW_TYPE = 5
        const val ITEM_COUNT = 1
    }

    /**
     * Every position returns the same module, since getItemCount is always 1.
     */
    override fun get(position: Int) = presenter.module

    /**
     * Built with this adapter as parentAdapter; onCreateViewHolder hands this same instance to
     * every holder.
     */
    val presenter = SlotModulePresenter(module, slotPresenter, this)

    override fun getAdapterId() = VIEW_ADAPTER_ID

    override fun getItemCount() = ITEM_COUNT

    override fun getItemViewType(position: Int) = VIEW_TYPE

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates ContentGridItemViewHolder, so any other holder type
        // fails here with a ClassCastException.
        val contentGridViewHolder = viewHolder as ContentGridItemViewHolder
        val slotModulePresenter = contentGridViewHolder.presenter
        val module = presenter.module

        //remove the background from the ContentGridView
        contentGridViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)

        if (module.title == null) {
            contentGridViewHolder.titleView?.visibility = View.GONE
        } else {
            contentGridViewHolder.titleView?.text = module.title
            contentGridViewHolder.titleView?.setTextColor(Color.WHITE)
        }

        val recyclerView = contentGridViewHolder.recyclerView

        recyclerView?.setHasFixedSize(true)
        recyclerView?.setSpanCount(5)
        recyclerView?.isVerticalFadingEdgeEnabled = false

        // An empty FeaturedFavourites module switches to one column and a different adapter, so no
        // empty five-column grid is shown.
        if (module is FeaturedFavourites && module.items.isEmpty()) {
            recyclerView?.setSpanCount(1)
            recyclerView?.adapter = ModuleItemAdapter(contentGridViewHolder.itemView.context, module, slotModulePresenter)
        } else {
            recyclerView?.setSpanCount(5)
            // A reused holder keeps its decorations, so this check stops each rebind from adding
            // one more right offset.
            if (recyclerView?.itemDecorationCount == 0) {
                // if the recycler view does not have the margin decoration yet, add it
                recyclerView.addItemDecoration(RightOffsetDecoration(contentGridViewHolder.itemView.context, R.dimen.padding_small))
            }
            // A new adapter is made for the current module on every bind, replacing any adapter
            // left over from an earlier bind.
            recyclerView?.adapter = ContentGridItemAdapter(contentGridViewHolder.itemView.context, module, 0, false, slotModulePresenter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_tv_content_grid_categories, parent, false)

        // The view was inflated with attachToRoot false; the RecyclerView attaches it later.
        return ContentGridItemViewHolder(view, presenter)
    }
}
