/*
 * Binds one single-choice row: it sets the label and shows the check icon only when the row is
 * selected. Both views are looked up once, when the holder is created.
 */
package nz.co.obretor.ondemand.common.ui.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nz.co.obretor.ondemand.common.R

class SingleSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val labelView: TextView = itemView.findViewById(R.id.dialogSingleChoiceItem_text)
    private val selectedIcon: ImageView = itemView.findViewById(R.id.dialogSingleChoiceItem_icon)

    fun doBind(label: String, isSelected: Boolean) {
        with(labelView) {
            text = label
        }

        // GONE rather than INVISIBLE, so unselected rows keep no space for the icon.
        selectedIcon.visibility = if (isSelected) View.VISIBLE else View.GONE
    }
}
