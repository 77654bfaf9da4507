/*
 * A singleton factory that returns a new, empty CompositeRecyclerAdapter on each call.
 */
package nz.co.obretor.ondemand.player

import com.github.chuross.recyclerviewadapters.CompositeRecyclerAdapter

internal object VideoBeltAdapterProvider : () -> CompositeRecyclerAdapter {
    override fun invoke(): CompositeRecyclerAdapter {
        return CompositeRecyclerAdapter()
    }
}
