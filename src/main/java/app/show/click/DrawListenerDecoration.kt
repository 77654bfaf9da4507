/*
 * Runs the supplied callback on every decoration draw of the RecyclerView, after the default
 * onDraw.
 */
package app.show.click

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView

class DrawListenerDecoration(val drawListener: () -> Unit) : RecyclerView.ItemDecoration() {
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        drawListener()
    }

}
