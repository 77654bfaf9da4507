/*
 * Forwards a row click, with the row's bound position, to one of two adapters chosen by kind.
 */
package app.focus

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import nz.co.obretor.ondemand.common.ui.dialog.SingleSelectionDialogAdapter

class ItemClickListener(val source: RecyclerView.Adapter<*>, val position: Int, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val adapter = source as CategoriesMenuAdapter
                // Kind 0 selects the category and asks for a scroll; any other kind goes to the
                // dialog adapter.
                adapter.selectPosition(position, true)
            }
            else -> {
                val adapter = source as SingleSelectionDialogAdapter
                adapter.onItemClick(position)
            }
        }
    }
}
