/*
 * Shows season names as checkable rows in upper case, using English locale rules. The row whose
 * value equals selectedValue is checked, and its index is stored in checkedPosition. Each row gets
 * a generated id, a focus listener and a click handler built with its position and value.
 */
package app.show.click

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.focus.ViewFocusListener
import app.home.hero.ClickHandler
import com.github.chuross.recyclerviewadapters.ItemAdapter
import java.util.Locale
import nz.co.obretor.ondemand.common.util.inflateWithoutAdd
import nz.co.obretor.ondemand.tv.R

class SeasonAdapter(
    context: Context,
    val nextFocusRightId: Int?,
    var selectedValue: String?,
    val onClick: (value: String) -> Unit
) : ItemAdapter<String, RecyclerView.ViewHolder>(context) {

    companion object {
        const val DEFAULT_POSITION = 0
    }

    /**
     * Changes only when a checked row is bound. It keeps its old value if the selected row is
     * never bound or no row matches.
     */
    var checkedPosition = DEFAULT_POSITION

    override fun getAdapterId(): Int {
        return 1;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SeasonViewHolder(parent.inflateWithoutAdd(R.layout.show_season_item)).apply {
            itemView.tag = "tag_season_view"
            itemView.id = View.generateViewId()
            itemView.setOnFocusChangeListener(ViewFocusListener(4, this, this@SeasonAdapter))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SeasonViewHolder
        val value = get(position) as String
        with(holder.titleView) {
            val title = (get(position) as String).uppercase(Locale.ENGLISH)

            setText(title)

            isChecked = selectedValue == value

            if (isChecked) {
                checkedPosition = position
            }

            clearAnimation()
            // Dims rows that are neither focused nor checked to 0.7 alpha.
            alpha = if (isFocused || isChecked) 1.0f else 0.7f
            // With no nextFocusRightId, right focus points to the row itself, so pressing right
            // stays on it.
            holder.itemView.nextFocusRightId = nextFocusRightId ?: holder.itemView.id
            holder.itemView.setOnClickListener(ClickHandler(position, this@SeasonAdapter, value))
        }
    }
}
