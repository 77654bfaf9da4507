/*
 * Tells a content grid adapter about new data when run: a full refresh when startPosition is 0,
 * otherwise an insert notice for count items starting at startPosition.
 */
package tv.ui.modules

import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ContentGridItemAdapter

class NotifyDataSetRunnable(val adapter: ContentGridItemAdapter, val startPosition: Int, val count: Int) : Runnable {
    override fun run() {
        when (startPosition) {
            0 -> adapter.notifyDataSetChanged()
            else -> adapter.notifyItemRangeInserted(startPosition, count)
        }
    }
}
