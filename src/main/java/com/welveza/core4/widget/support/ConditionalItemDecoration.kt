package com.welveza.core4.widget.support

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.welveza.core4.extensions.getNextViewHolder
import com.welveza.core4.extensions.getPriorViewHolder

/**
 * The ConditionalItemDecoration allows for the decoration of recycler list items based on the
 * prior, current and next recycler view items.
 *
 * It is extendible and easier to use/add with than the traditional recyclerview decoration.
 */
class ConditionalItemDecoration: RecyclerView.ItemDecoration() {

    /**
     * Drawn before the child item (cannot draw 'over'). Will be stacked in the order they are added.
     */
    private val onDrawDecorators = arrayListOf<OnDrawDecorator>()

    /**
     * Is drawn after the child item (cannot draw 'behind'). They will be stacked in the order they are added.
     */
    private val onDrawOverDecorators = arrayListOf<OnDrawOverDecorator>()

    /**
     * Will add 'dead space' (or offsets) around the item to allow drawing around, this is the common 'margin' or 'padding'
     * item in a list item, similar to the behavior of divider or such offsets. It also moves the core item (so you will
     * not be able to draw behind it). They will be stacked in the order they are added.
     */
    private val itemOffsetDecorators = arrayListOf<ItemOffsetDecorator>()

    /**
     * Will find the item type after the current if the viewholder doesn't exist (ie, a single line of the card, such
     * as a header or footer, won't have state or contnet binding, thus a new recyclerview can't do it's recommended
     * approach of getting the view holder.) If item is non-existent, then null is returned, provides the app/caller
     * an opportunity to 'do something'.
     */
    private fun getNextItemTypeFromAdapter(parent:RecyclerView, holder:RecyclerView.ViewHolder): Int? {
        // For itemCount 5: pos 3 gives the type of item 4, and pos 4 is the last item, so it
        // returns null. With no adapter the result is also null.
        val pos = holder.adapterPosition
        return parent.adapter?.let {
            if (pos != RecyclerView.NO_POSITION && pos < it.itemCount-1) {
                it.getItemViewType(pos+1)
            } else {
                /* reached the end */
                null
            }
        }
    }

    /**
     * Will find the item type before the current if the viewholder doesn't exist (ie, a single line of the card, such
     * as a header or footer, won't have state or contnet binding, thus a new recyclerview can't do it's recommended
     * approach of getting the view holder.) If item is non-existent, then null is returned, provides the app/caller
     * an opportunity to 'do something'.
     */
    private fun getPriorItemTypeFromAdapter(parent:RecyclerView, holder:RecyclerView.ViewHolder): Int? {
        val pos = holder.adapterPosition
        // Position 0 returns null without touching the adapter. With no adapter the result is also
        // null.
        return if (pos > 0) {
            parent.adapter?.getItemViewType(pos-1)
        } else {
            /* reached the start */
            null
        }
    }

    /**
     * Add either a draw decorator, draw over decorator, or item offset decorator
     */
    fun add(decorator:Any): ConditionalItemDecoration {
        // The checks are independent, not else-if. An object implementing several interfaces is
        // registered in each matching list.
        var valid = false
        if (decorator is OnDrawDecorator) {
            // ArrayList allows duplicates, so adding the same decorator twice makes it run twice
            // per pass.
            onDrawDecorators.add(decorator)
            valid = true
        }
        if (decorator is OnDrawOverDecorator) {
            onDrawOverDecorators.add(decorator)
            valid = true
        }
        if (decorator is ItemOffsetDecorator) {
            itemOffsetDecorators.add(decorator)
            valid = true
        }
        // This throws IllegalArgumentException when the object implements none of the three
        // interfaces. No list has been changed by then.
        require(valid){"Must be at least one of: OnDrawDecorator, OnDrawOverDecorator, ItemOffsetDecorator"}
        // This returns itself so calls can be chained.
        return this
    }

    /**
     * Finds the item in ltr or rtl (including styles), and then calls the appropreate callback
     * item offset decorators. Highly recommended to use core viewholders as relying on
     * adapter getitemviewtype for prior/next items is likely to be innacurate in known anamolies
     * (ie, headers and footers not having a core view holder [unless you are doing so intentionally])
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With no offset decorators, the neighbour lookups are skipped and outRect is left as
        // passed in.
        if (itemOffsetDecorators.isNotEmpty()) {
            val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            // If the view has no containing holder, no decorator runs and outRect stays unchanged.
            val holder = parent.findContainingViewHolder(view)
            if (holder != null) {
                val currViewType = holder.itemViewType
                val priorViewHolder = parent.getPriorViewHolder(holder)
                // The neighbour's type falls back to the adapter only when no holder was found for
                // it, so a holder's own type always wins.
                val priorViewType = priorViewHolder?.itemViewType ?:
                    getPriorItemTypeFromAdapter(parent, holder)
                val nextViewHolder = parent.getNextViewHolder(holder)
                val nextViewType = nextViewHolder?.itemViewType ?:
                    getNextItemTypeFromAdapter(parent, holder)
                //run through each decorator
                itemOffsetDecorators.forEach {
                    //use holder as view as the recycler will always have the view, the run through variables have been
                    //left in the callback for flexibility of use
                    it.getItemOffsets(outRect, view, parent, state, holder, currViewType,
                        priorViewHolder, priorViewType,
                        nextViewHolder, nextViewType, isRtl)
                }
            }
        }
    }

    /**
     * Finds the item in ltr or rtl (including styles), and then calls the appropreate callback
     * for all of draw decorators. Highly recommended to use core viewholders as relying on
     * adapter getitemviewtype for prior/next items is likely to be innacurate in known anamolies
     * (ie, headers and footers not having a core view holder [unless you are doing so intentionally])
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (onDrawDecorators.isNotEmpty()) {
            val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            var priorViewHolder:RecyclerView.ViewHolder? = null
            var nextViewHolder:RecyclerView.ViewHolder? = null
            // Each child's holder is looked up once. The holder found as "next" for child i is
            // reused as "current" for child i+1, and "current" becomes the next child's "prior".
            parent.children.forEachIndexed { index, view ->
                // reuse the next holder found for the previous child
                if (nextViewHolder == null) {
                    nextViewHolder = parent.findContainingViewHolder(view)
                }
                val holder = nextViewHolder
                if (holder != null) {
                    val currViewType = holder.itemViewType
                    // The external prior lookup runs only when there is no carried-over holder,
                    // i.e. for the first child or after a break.
                    if (priorViewHolder == null) {
                        priorViewHolder = parent.getPriorViewHolder(holder)
                    }
                    val priorViewType = priorViewHolder?.itemViewType ?:
                        getPriorItemTypeFromAdapter(parent, holder)
                    //get next
                    nextViewHolder = if (index < parent.childCount-1) {
                        parent.findContainingViewHolder(parent.getChildAt(index+1))
                    } else {
                        /* reached the "view" end of list, we need to counter if view is
                        in fact the last view, or if it just doesn't exist (ie, a single line of the
                        card, perhaps the footer card line of a much larger list, thus not having
                        core view holder methods, like state or content)
                         */
                        parent.getNextViewHolder(holder)
                    }
                    val nextViewType = nextViewHolder?.itemViewType ?:
                        getNextItemTypeFromAdapter(parent, holder)
                    //run the decorators over the item
                    onDrawDecorators.forEach {
                        // childIndex is the position among the parent's current children, not the
                        // adapter position.
                        it.onDraw(canvas, parent, state, index, holder, currViewType,
                            priorViewHolder, priorViewType,
                            nextViewHolder, nextViewType, isRtl)
                    }
                    // This must come after the decorators run, so they still see the real prior
                    // holder for this child.
                    priorViewHolder = holder
                } else {
                    // A child without a holder breaks the chain. Both are cleared so the following
                    // child looks up its own holder and prior afresh, instead of reusing stale
                    // ones.
                    nextViewHolder = null
                    priorViewHolder = null
                }
            }
        }
    }

    /**
     * Finds the item in ltr or rtl (including styles), and then calls the appropreate callback
     * for all of draw over decorators. Highly recommended to use core viewholders as relying on
     * adapter getitemviewtype for prior/next items is likely to be innacurate in known anamolies
     * (ie, headers and footers not having a core view holder [unless you are doing so intentionally])
     */
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (onDrawOverDecorators.isNotEmpty()) {
            val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            var priorViewHolder:RecyclerView.ViewHolder? = null
            var nextViewHolder:RecyclerView.ViewHolder? = null
            // This follows the same chained lookup as onDraw: each holder is found once and handed
            // forward as current, then prior.
            parent.children.forEachIndexed { index, view ->
                // reuse the next holder found for the previous child
                if (nextViewHolder == null) {
                    nextViewHolder = parent.findContainingViewHolder(view)
                }
                val holder = nextViewHolder
                if (holder != null) {
                    val currViewType = holder.itemViewType
                    if (priorViewHolder == null) {
                        priorViewHolder = parent.getPriorViewHolder(holder)
                    }
                    val priorViewType = priorViewHolder?.itemViewType ?:
                        getPriorItemTypeFromAdapter(parent, holder)
                    //get next
                    nextViewHolder = if (index < parent.childCount-1) {
                        parent.findContainingViewHolder(parent.getChildAt(index+1))
                    } else {
                        /* reached the end, see notes in onDraw */
                        parent.getNextViewHolder(holder)
                    }
                    val nextViewType = nextViewHolder?.itemViewType ?:
                        getNextItemTypeFromAdapter(parent, holder)
                    //run the decorators over the item
                    onDrawOverDecorators.forEach {
                        it.onDrawOver(canvas, parent, state, index, holder, currViewType,
                            priorViewHolder, priorViewType,
                            nextViewHolder, nextViewType, isRtl)
                    }
                    // This is set only after the decorators run, so they receive this child's
                    // actual prior.
                    priorViewHolder = holder
                } else {
                    // This resets the chain after a child without a holder (see onDraw).
                    nextViewHolder = null
                    priorViewHolder = null
                }

            }
        }
    }

    /**
     * Remove either a draw decorator, draw over decorator, or item offset decorator
     */
    fun remove(decorator:Any) {
        var valid = false
        if (decorator is OnDrawDecorator) {
            // ArrayList.remove drops only the first occurrence and returns false if absent.
            // Removing a decorator that was never added is a silent no-op, not an error.
            onDrawDecorators.remove(decorator)
            valid = true
        }
        if (decorator is OnDrawOverDecorator) {
            onDrawOverDecorators.remove(decorator)
            valid = true
        }
        if (decorator is ItemOffsetDecorator) {
            itemOffsetDecorators.remove(decorator)
            valid = true
        }
        // This throws only for objects implementing none of the interfaces, not for ones that were
        // merely never added.
        require(valid){"Must be at least one of: OnDrawDecorator, OnDrawOverDecorator, ItemOffsetDecorator"}
    }

    /**
     * Interface for more readable operation with draw decorators. Passes in the view holder of the
     * current item plus any surrounding view holders that are _part_ of the recycler view. If a
     * surrounding view holder doesn't exist (ie, a header), then the prior/next holder is null, with
     * the type* being filled from the adapter where possible.
     *
     * * Attempts the provide the view type from the adapter, however please be aware that this
     * may not actually be correct, as the adapter provides its own view type, not necessarily
     * what the developer intended per their perceived binding approach.
     */
    interface OnDrawDecorator {
        /**
         * Called once per child that has a holder, before the children are drawn, in the order
         * decorators were added.
         */
        fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State,
                   childIndex: Int, current: RecyclerView.ViewHolder, currentItemViewType:Int,
                   prior: RecyclerView.ViewHolder?, priorItemViewType:Int?,
                   next: RecyclerView.ViewHolder?, nextItemViewType:Int?,
                   isRtl:Boolean)
    }

    /**
     * Interface for more readable operation with draw over decorators. Passes in the view holder of the
     * current item plus any surrounding view holders that are _part_ of the recycler view. If a
     * surrounding view holder doesn't exist (ie, a header), then the prior/next holder is null, with
     * the type* being filled from the adapter where possible.
     *
     * * Attempts the provide the view type from the adapter, however please be aware that this
     * may not actually be correct, as the adapter provides its own view type, not necessarily
     * what the developer intended per their perceived binding approach.
     */
    interface OnDrawOverDecorator {
        /**
         * Called once per child that has a holder, after the children are drawn, in the order
         * decorators were added.
         */
        fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State,
                       childIndex: Int, current: RecyclerView.ViewHolder, currentItemViewType:Int,
                       prior: RecyclerView.ViewHolder?, priorItemViewType:Int?,
                       next: RecyclerView.ViewHolder?, nextItemViewType:Int?,
                       isRtl:Boolean)
    }

    /**
     * Interface for more readable operation with item offset decorators. Passes in the view holder of the
     * current item plus any surrounding view holders that are _part_ of the recycler view. If a
     * surrounding view holder doesn't exist (ie, a header), then the prior/next holder is null, with
     * the type* being filled from the adapter where possible.
     *
     * * Attempts the provide the view type from the adapter, however please be aware that this
     * may not actually be correct, as the adapter provides its own view type, not necessarily
     * what the developer intended per their perceived binding approach.
     */
    interface ItemOffsetDecorator {
        /**
         * Unlike the draw callbacks, this has no childIndex. It is called per view as RecyclerView
         * requests offsets.
         */
        fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
                           current: RecyclerView.ViewHolder, currentItemViewType:Int,
                           prior: RecyclerView.ViewHolder?, priorItemViewType:Int?,
                           next: RecyclerView.ViewHolder?, nextItemViewType:Int?,
                           isRtl:Boolean)
    }

}
