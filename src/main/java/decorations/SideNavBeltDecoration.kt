/*
 * Gives the side navigation belt's items the side_navigation_belt_right_padding dimension on their
 * right and no vertical gap, looking up OnDemandApp.shared resources each time an item is
 * measured.
 */
package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R

class SideNavBeltDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val resources = OnDemandApp.shared.resources

        outRect.right = resources.getDimensionPixelSize(R.dimen.side_navigation_belt_right_padding)
        // Position 0 takes padding_none on the left, while every later position, or a view with no
        // adapter position, gets 0.
        outRect.left = if (parent.getChildAdapterPosition(view) == 0) {
            resources.getDimensionPixelSize(R.dimen.padding_none)
        }
        else {
            0
        }

        outRect.top = 0
        outRect.bottom = 0
    }
}
