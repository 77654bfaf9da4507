/*
 * Spaces sport video tiles by putting sport_video_tile_side_spacing on each tile's right edge and
 * leaving top and bottom at zero, using the resources of OnDemandApp.shared.
 */
package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R

class SportTileDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.right = OnDemandApp.shared.resources.getDimensionPixelSize(R.dimen.sport_video_tile_side_spacing)
        // The tile at adapter position 0 gets padding_none on its left; tiles at positions 1 and
        // beyond get 0.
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
