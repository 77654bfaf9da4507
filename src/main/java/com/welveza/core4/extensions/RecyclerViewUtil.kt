/*
 * Finds the ViewHolder or item view type just after or before a given holder. The holder lookups
 * try the adapter position, then the layout position, and return only holders that are currently
 * bound. The view-type lookups fall back to asking the adapter directly.
 */
@file:JvmName("RecyclerViewUtil")

package com.welveza.core4.extensions

import androidx.recyclerview.widget.RecyclerView

inline fun RecyclerView.getNextViewHolder(current: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? {
    current?.let {
        var maxSize =  this.adapter?.itemCount ?: -1
        // The pre-decrement makes the upper bound itemCount - 1, exclusive: with 5 items maxSize
        // becomes 4, so the last position, 4, has no next; a null adapter leaves the range empty.
        if(it.adapterPosition in 0 until --maxSize) {
            this.findViewHolderForAdapterPosition(it.adapterPosition + 1)?.let { holder -> return holder }
        }
        if(it.layoutPosition >= 0) {
            this.findViewHolderForLayoutPosition(it.layoutPosition + 1)?.let { holder -> return holder }
        }
    }
    return null
}

inline fun RecyclerView.getPriorViewHolder(current: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? {
    current?.let {
        if(it.adapterPosition > 0) {
            this.findViewHolderForAdapterPosition(it.adapterPosition - 1)?.let { holder -> return holder }
        }
        if(it.layoutPosition > 0) {
            this.findViewHolderForLayoutPosition(it.layoutPosition - 1)?.let { holder -> return holder }
        }
    }
    return null
}

inline fun RecyclerView.getNextItemViewType(current: RecyclerView.ViewHolder?): Int? {
    current ?: return null

    return this.getNextViewHolder(current)?.itemViewType
        ?: current.takeIf {
            // This uses the same bound as the holder lookup, so the adapter is asked only when a
            // next item exists.
            val maxSize = (this.adapter?.itemCount ?: -1) - 1

            it.adapterPosition >= 0
            && it.adapterPosition < maxSize
        }?.let {
            this.adapter?.getItemViewType(it.adapterPosition + 1)
        }
}

inline fun RecyclerView.getPriorItemViewType(current: RecyclerView.ViewHolder?): Int? {
    current ?: return null

    return this.getPriorViewHolder(current)?.itemViewType
        ?: current.takeIf {
            // Position 0 has no prior item.
            it.adapterPosition > 0
        }?.let {
            this.adapter?.getItemViewType(it.adapterPosition - 1)
        }
}
