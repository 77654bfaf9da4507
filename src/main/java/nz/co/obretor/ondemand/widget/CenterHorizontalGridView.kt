/*
 * Pads the grid's first and last columns with minimum margins through an item decoration. When all
 * the content fits, the grid moves itself with translationX to centre that content. setNumRows is
 * overridden to keep the row count that the decoration needs.
 */
package nz.co.obretor.ondemand.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import kotlin.math.roundToInt

class CenterHorizontalGridView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : HorizontalGridView(context, attrs, defStyleAttr) {
    /**
     * 50 dp converted to pixels. Changing either margin requests a layout, so the decoration and
     * centring are worked out again.
     */
    var minLeftMargin = (50 * resources.displayMetrics.density).roundToInt()
        set(value) {
            if (field != value) {
                field = value
                Logger.d("leftMargin set to $field")
                requestLayout()
            }
        }
    var minRightMargin = minLeftMargin
        set(value) {
            if (field != value) {
                field = value
                Logger.d("rightMargin set to $field")
                requestLayout()
            }
        }

    private var numRows = 0

    init {
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (numRows <= 0) {
                    return
                }

                val position = parent.getChildAdapterPosition(view)

                // Items fill column by column, so positions below numRows form the first column.
                if (position < numRows) {
                    outRect.left = minLeftMargin
                }

                val totalItems = parent.adapter!!.itemCount
                // The last column holds totalItems % numRows items, or a full numRows when the
                // count divides evenly. With 3 rows, 7 items give 1, so only position 6 gets the
                // right margin; 6 items give positions 3 to 5.
                var modulo = totalItems % numRows
                if (modulo == 0) {
                    modulo = numRows
                }

                if (totalItems - position <= modulo) {
                    outRect.right = minRightMargin
                }
            }
        })
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val adapter = adapter ?: return

        val firstViewHolder = findViewHolderForAdapterPosition(0) ?: return
        val lastViewHolder = findViewHolderForAdapterPosition(adapter.itemCount - 1) ?: return

        // Centres only when both end items are laid out and inside the view. With width 1000, 50
        // px margins, first left 50 and last right 650, the shift is (1000 − 600 − 100) / 2 = 150,
        // which leaves 200 px on each side of the items.
        if (firstViewHolder.itemView.left > 0
                && lastViewHolder.itemView.right < width) {
            translationX = (width - (lastViewHolder.itemView.right - firstViewHolder.itemView.left) -
                    minLeftMargin - minRightMargin) / 2f
        } else {
            translationX = 0f
        }
    }

    override fun setNumRows(numRows: Int) {
        super.setNumRows(numRows)

        this.numRows = numRows
    }
}
