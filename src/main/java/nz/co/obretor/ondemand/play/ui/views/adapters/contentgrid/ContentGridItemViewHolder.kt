/*
 * Holds one content grid row, its title view and its nested TvRecyclerView, found once in init.
 * The inflated layout must contain both ids.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import tv.ui.modules.SlotModulePresenter

import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView

class ContentGridItemViewHolder(itemView: View,
                                val presenter: SlotModulePresenter) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView
    val recyclerView: TvRecyclerView

    init {
        titleView = itemView.findViewById(R.id.content_grid_title_id)
        recyclerView = itemView.findViewById(R.id.content_grid_recycler_view)
    }
}
