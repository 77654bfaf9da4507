package com.welveza.core4.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.ItemDecoration] for use with [RecyclerView] to set the padding on each item.
 *
 * @param [left]    Left padding. If `null` then existing padding is untouched.
 * @param [top]     Top padding. If `null` then existing padding is untouched.
 * @param [right]   Right padding. If `null` then existing padding is untouched.
 * @param [bottom]  Bottom padding. If `null` then existing padding is untouched.
 */
open class PaddingItemDecoration(
    private val left: Int? = null,
    private val top: Int? = null,
    private val right: Int? = null,
    private val bottom: Int? = null,
) : RecyclerView.ItemDecoration() {
    
    /**
     * Kotlin prefers the overload that needs no default values, so this resolves to the single-Int
     * constructor and the dimension applies to all four sides.
     */
    constructor(context: Context, @DimenRes paddingResId: Int) : this(
        context.resources.getDimensionPixelSize(paddingResId)
    )
    
    constructor(padding: Int) : this(
        padding,
        padding,
        padding,
        padding,
    )
    
    /**
     * This resolves to the (horizontal, vertical) constructor rather than the primary one, so left
     * and right get the first dimension and top and bottom the second.
     */
    constructor(context: Context, @DimenRes horizontalResId: Int, @DimenRes verticalResId: Int) : this(
        context.resources.getDimensionPixelSize(horizontalResId),
        context.resources.getDimensionPixelSize(verticalResId)
    )
    
    constructor(horizontal: Int, vertical: Int) : this(
        horizontal,
        vertical,
        horizontal,
        vertical
    )
    
    /**
     * A null resource id leaves that side untouched. Any other id is resolved to a pixel size.
     */
    constructor(
        context: Context,
        @DimenRes leftResId: Int?,
        @DimenRes topResId: Int?,
        @DimenRes rightResId: Int?,
        @DimenRes bottomResId: Int?,
    ) : this(
        leftResId?.let { context.resources.getDimensionPixelSize(it) },
        topResId?.let { context.resources.getDimensionPixelSize(it) },
        rightResId?.let { context.resources.getDimensionPixelSize(it) },
        bottomResId?.let { context.resources.getDimensionPixelSize(it) },
    )
    
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A null side keeps whatever value outRect already holds for that side.
        left?.let { outRect.left = it }
        top?.let { outRect.top = it }
        right?.let { outRect.right = it }
        bottom?.let { outRect.bottom = it }
    }
    
}
