package com.welveza.core4.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Base inflated [ViewHolder] with direct typing of its root [view].
 */
open class TypedViewHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view) {
    
    /**
     * The cast to V is unchecked. If the layout root is not a V, the failure shows only where view
     * is used as V.
     */
    constructor(parent: ViewGroup, @LayoutRes layoutResId: Int) : this(
        LayoutInflater.from(parent.context).inflate(layoutResId, parent, false) as V
    )
    
}
