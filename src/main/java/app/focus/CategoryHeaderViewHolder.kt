/*
 * Holds a categories grid header row and looks up its optional title view once, at creation.
 */
package app.focus

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nz.co.obretor.ondemand.tv.R

class CategoryHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView? = itemView.findViewById(R.id.categories_grid_title)

    companion object
}
