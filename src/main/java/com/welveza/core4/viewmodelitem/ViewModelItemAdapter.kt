/*
 * Shows a list of ViewModelItem objects in a RecyclerView, taking view types from the items and
 * building holders through the supplied function. Setting items either computes a DiffUtil diff
 * against the current list and dispatches fine-grained updates, or, when diffUpdate is false,
 * refreshes everything. Binding hands each item to holders that implement WithViewModel.
 */
package com.welveza.core4.viewmodelitem

import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.viewmodelitem.holder.WithViewModel
import com.welveza.core4.viewmodelitem.model.ViewModelItem
import java.util.Collections

open class ViewModelItemAdapter(
    private val diffUpdate: Boolean = true,
    private val createViewHolderFn: (parent: ViewGroup, @IdRes viewType: Int) -> RecyclerView.ViewHolder?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var _items = arrayListOf<ViewModelItem>()

    open fun areContentsTheSame(oldItem: ViewModelItem, newItem: ViewModelItem) = oldItem.areContentsTheSame(newItem)

    open fun areItemsTheSame(oldItem: ViewModelItem, newItem: ViewModelItem) = oldItem.areItemsTheSame(newItem)

    override fun getItemCount() = _items.size

    override fun getItemViewType(position: Int) = _items[position].getItemViewType()

    var items: List<ViewModelItem>
        get() = Collections.unmodifiableList(_items)
        set(value) {
            var diffResult: DiffUtil.DiffResult? = null
            if (diffUpdate) {
                // The diff is computed before _items is cleared, because its callbacks read the
                // old items by position.
                diffResult = DiffUtil.calculateDiff(object: DiffUtil.Callback() {
                    override fun getOldListSize() = itemCount

                    override fun getNewListSize() = value.size

                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                        this@ViewModelItemAdapter.areItemsTheSame(_items[oldItemPosition], value[newItemPosition])

                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                        this@ViewModelItemAdapter.areContentsTheSame(_items[oldItemPosition], value[newItemPosition])
                })
            }

            // Copied first because value may be the getter's live view of _items, which the clear
            // below would otherwise empty.
            val newItems = value.toList()
            val items = _items
            items.clear()
            items.addAll(newItems)
            diffResult?.dispatchUpdatesTo(this) ?: notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? WithViewModel)?.viewModel = _items[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, @IdRes viewType: Int): RecyclerView.ViewHolder =
        createViewHolderFn.invoke(parent, viewType)
            ?: onViewHolderNotCreated(parent, viewType)

    /**
     * Treats viewType as a resource id so the error can name it; a view type that is not a
     * resource id makes getResourceName throw instead.
     */
    open fun onViewHolderNotCreated(parent: ViewGroup, @IdRes viewType: Int): RecyclerView.ViewHolder =
        throw NotImplementedError(parent.resources.getResourceName(viewType))
}
