/*
 * Implements ChildListener with empty attach and detach callbacks, so both notifications have no
 * effect.
 */
package tvrecycler

import androidx.recyclerview.widget.RecyclerView

class NoOpChildListener : ChildListener {
    override fun onChildAttached(
        parent: RecyclerView,
        holder: RecyclerView.ViewHolder,
        position: Int,
        spanIndex: Int
    ) {}

    override fun onChildDetached(parent: RecyclerView, position: Int) {}
}
