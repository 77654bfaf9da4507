/*
 * Lists category titles as a focusable menu in which one entry is marked selected. Clicks and
 * focus both go through selectPosition, which calls the owner's callback and then redraws the old
 * and new rows. If a redraw throws, a flag makes the next selection redraw every row instead.
 */
package app.focus

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.github.chuross.recyclerviewadapters.ItemAdapter

import nz.co.obretor.ondemand.common.util.inflateWithoutAdd
import nz.co.obretor.ondemand.tv.R

class CategoriesMenuAdapter(
    context: Context,
    val upFocusId: Int?,
    val rightFocusId: Int?,
    initialPosition: Int,
    val onSelected: (Int, Boolean) -> Unit
) : ItemAdapter<CharSequence, CategoryMenuViewHolder>(context) {
    /**
     * Index shown as selected; each bound row compares its own index against it.
     */
    var selectedPosition: Int = initialPosition
    var needsFullRefresh: Boolean = false

    override fun getAdapterId(): Int {
        return 13
    }

    /**
     * The callback fires before the stored position changes, so during it selectedPosition still
     * holds the previous index.
     */
    @Synchronized
    fun selectPosition(position: Int, shouldScrollToOffset: Boolean) {
        onSelected(position, shouldScrollToOffset)
        var oldPosition = selectedPosition
        selectedPosition = position

        // A failed partial update forces a full refresh on the next selection
        if (needsFullRefresh) {
            needsFullRefresh = false
            try {
                notifyDataSetChanged()
            } catch (e: Exception) {
                needsFullRefresh = true
            }
        } else {
            try {
                notifyItemChanged(oldPosition)
            } catch (e: Exception) {
                needsFullRefresh = true
            }
            try {
                notifyItemChanged(selectedPosition)
            } catch (e: Exception) {
                needsFullRefresh = true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryMenuViewHolder {
        val view = parent.inflateWithoutAdd(R.layout.view_categories_menu_item_new)
        // A generated id lets the fallback focus targets below point the row at itself.
        view.id = View.generateViewId()
        val holder = CategoryMenuViewHolder(view)
        view.setOnFocusChangeListener(ViewFocusListener(0, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: CategoryMenuViewHolder, index: Int) {
        val title = get(index)
        holder.titleView.text = title
        holder.itemView.isSelected = selectedPosition == index
        holder.titleView.isSelected = selectedPosition == index

        holder.itemView.setNextFocusLeftId(View.NO_ID)
        holder.itemView.setNextFocusUpId(View.NO_ID)
        holder.itemView.setNextFocusRightId(View.NO_ID)
        holder.itemView.setNextFocusDownId(View.NO_ID)

        // Only the first row leads upward; with no upFocusId it targets itself, so pressing up
        // stays on it.
        if (index == 0) holder.itemView.setNextFocusUpId(upFocusId ?: holder.itemView.id)

        holder.itemView.setNextFocusRightId(rightFocusId ?: holder.itemView.id)

        // The tag carries the index that the focus listener reads back to select this row.
        holder.itemView.setTag(index)
        holder.itemView.setOnClickListener(ItemClickListener(this, index, 0))
    }
}
