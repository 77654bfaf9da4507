/*
 * Puts a fixed pixel gap on the right of each RecyclerView item and zero on the other sides.
 */
package decorations

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

class RightOffsetDecoration : RecyclerView.ItemDecoration {
    @JvmField
    val rightOffset: Int

    /**
     * The dimension resource is converted to pixels once here, not on each layout pass.
     */
    constructor(context: Context, @DimenRes dimens: Int) : this(context.resources.getDimensionPixelSize(dimens))

    constructor(rightOffset: Int) {
        this.rightOffset = rightOffset
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // set replaces all four sides, so whatever the superclass wrote is overwritten.
        outRect.set(0, 0, rightOffset, 0)
    }
}
