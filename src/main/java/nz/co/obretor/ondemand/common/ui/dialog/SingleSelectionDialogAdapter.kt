/*
 * Drives a single-choice dialog list. The adapter holds the selected index, shows a check icon on
 * that row and shows a frame on whichever row has focus. A click stores the new index, tells the
 * callback and then rebinds every row. Only the first bind of the selected row requests focus.
 */
package nz.co.obretor.ondemand.common.ui.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import nz.co.obretor.ondemand.common.R
import nz.co.obretor.ondemand.common.util.inflateWithoutAdd

class SingleSelectionDialogAdapter(private val items: Array<String>,
                                   private var selectedItem: Int = 0,
                                   private val callback: SingleSelectionDialogCallback) : RecyclerView.Adapter<SingleSelectionViewHolder>() {
    /**
     * Later rebinds caused by notifyDataSetChanged do not pull focus back to the selected row.
     */
    private var initialFocusSet = false

    init {
        setHasStableIds(true)
    }

    override fun getItemCount() = items.size

    /**
     * Each position is its own view type, so a holder is only reused for the same row.
     */
    override fun getItemViewType(position: Int) = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleSelectionViewHolder {
        val view = parent.inflateWithoutAdd(R.layout.dialog_single_choice_item_new).also { itemView ->
            // Show the selection frame only while the item has focus
            itemView.setOnFocusChangeListener { _, hasFocus ->
                itemView.findViewById<FrameLayout>(R.id.dialogSingleChoiceItem_selection)?.visibility =
                    if (hasFocus) View.VISIBLE else View.INVISIBLE
            }
        }
        return SingleSelectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SingleSelectionViewHolder, position: Int) {
        // Positions outside the array bind nothing and get no click listener.
        if (items.isNotEmpty() && position >= 0 && position < items.size) {
            holder.doBind(items[position], selectedItem == position)
            if (!initialFocusSet && selectedItem == position) {
                holder.itemView.requestFocus()
                // The focus request is repeated after 300 ms, so focus still lands if the first
                // request takes no effect.
                holder.itemView.postDelayed({ holder.itemView.requestFocus() }, 300L)
                initialFocusSet = true
            }
            // The listener captures the position from this bind.
            holder.itemView.setOnClickListener { onItemClick(position) }
        }
    }

    /**
     * The row at [position] becomes the choice; rebinding every row moves the check icon to it.
     */
    fun onItemClick(position: Int) {
        selectedItem = position
        callback.onItemSelected(position)
        notifyDataSetChanged()
    }
}
