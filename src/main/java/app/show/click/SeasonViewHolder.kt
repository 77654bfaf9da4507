/*
 * Holds one season row and looks up its checkable title view once, when the holder is created.
 */
package app.show.click

import android.view.View
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.tv.R

class SeasonViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    val titleView : CheckedTextView = itemView.findViewById(R.id.showSeason_title)
}
