/*
 * Spaces RecyclerView items apart by giving each one the padding_6 dimension on its right and
 * nothing above or below, with sizes read from OnDemandApp.shared resources on each offset pass.
 */
package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R

class Padding6Decoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.right = OnDemandApp.shared.resources.getDimensionPixelSize(R.dimen.padding_6)
        // The first adapter position takes padding_none as its left gap, while positions 1, 2 and
        // so on take 0.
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
