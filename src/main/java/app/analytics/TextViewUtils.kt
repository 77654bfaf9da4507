/*
 * Helpers that turn dimension units into pixels and hide a TextView whenever its text is empty.
 */
package app.analytics

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.DimenRes

fun resourceToPixelSize(ctx: Context, @DimenRes res: Int) = ctx.resources.getDimensionPixelSize(res)

fun dpToPx(context: Context, dp: Int): Int {
    // The product is truncated toward zero: 3 dp at density 1.5 gives 4.
    return (dp * context.resources.displayMetrics.density).toInt()
}

fun TextView.setTextAndUpdateVisibility(text: String?) {
    this.text = text
    updateVisibility()
}

fun TextView.updateVisibility() {
    visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
}
