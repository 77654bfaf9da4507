/*
 * Keeps the title and right-hand icon views of one category menu row. Both are looked up once when
 * the holder is created, so binding reuses them without repeated findViewById calls.
 */
package app.focus

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.tv.R

/**
 * ViewHolder for an item of the category menu
 */
class CategoryMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.categories_menu_item)
    val iconView: ImageView = itemView.findViewById(R.id.categories_menu_icon_right)
}
