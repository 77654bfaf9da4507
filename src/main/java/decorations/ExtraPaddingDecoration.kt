/*
 * Gives each RecyclerView item the padding_extra dimension as its right gap and no top or bottom
 * gap, reading pixel sizes from the resources of OnDemandApp.shared on every call.
 */
package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R

class ExtraPaddingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.right = OnDemandApp.shared.resources.getDimensionPixelSize(R.dimen.padding_extra)
        // Only adapter position 0 gets padding_none on its left; every other position, including
        // NO_POSITION (-1), gets 0.
        outRect.left = if (parent.getChildAdapterPosition(view) == 0) {
            OnDemandApp.shared.resources.getDimensionPixelSize(R.dimen.padding_none)
        }
        else {
            0
        }

        outRect.top = 0
        outRect.bottom = 0
    }
}
