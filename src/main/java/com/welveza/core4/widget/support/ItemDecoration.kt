package com.welveza.core4.widget.support

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Each callback is optional. A null callback makes the matching override do nothing, so only the
 * needed parts need supplying.
 */
class ItemDecoration(
    private val draw: ((Canvas, RecyclerView, RecyclerView.State)->Unit)? = null,
    private val drawOver: ((Canvas, RecyclerView, RecyclerView.State)->Unit)? = null,
    private val itemOffsets: ((Rect, View, RecyclerView, RecyclerView.State)->Unit)? = null)
    : RecyclerView.ItemDecoration() {

    /**
     * Will add 'dead space' (or offsets) around the item to allow drawing around, this is the common 'margin' or 'padding'
     * item in a list item, similar to the behavior of divider or such offsets. It also moves the core item (so you will
     * not be able to draw behind it).
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // super is not called, so with no callback outRect keeps whatever values RecyclerView
        // passed in.
        itemOffsets?.let {
            it(outRect, view, parent, state)
        }
    }

    /**
     * Drawn before the child item (cannot draw 'over')
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // This forwards the arguments unchanged. The lambda is responsible for iterating children
        // itself.
        draw?.let {
            it(c, parent, state)
        }
    }

    /**
     * Is drawn after the child item (cannot draw 'behind')
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        drawOver?.let {
            it(c, parent, state)
        }
    }

}
