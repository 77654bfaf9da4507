/*
 * Draws an ImageSpan's drawable vertically centred in its line. getSize rewrites the font metrics
 * so the line reserves room for the image, and draw translates the canvas to the midpoint of top
 * and bottom. Both use one drawable cached through a weak reference.
 */
package nz.co.obretor.ondemand.common.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.FontMetricsInt
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    private var drawableRef: WeakReference<Drawable>? = null

    /**
     * Refetches through getDrawable whenever the weak reference has been cleared.
     */
    private fun getCachedDrawable(): Drawable? {
        var drawable = drawableRef?.get()
        if (drawable == null) {
            drawable = getDrawable()
            drawableRef = WeakReference(drawable)
        }
        return drawable
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val b = getCachedDrawable()
        if (b != null) {
            canvas.save()
            // Integer maths: with top 0, bottom 40 and drawable height 20, transY is 20 - 10 = 10.
            val transY = ((bottom + top) / 2 - b.bounds.height() / 2).toFloat()
            canvas.translate(x, transY)
            b.draw(canvas)
            canvas.restore()
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: FontMetricsInt?): Int {
        val d = getCachedDrawable() ?: return 0
        val rect = d.bounds

        if (fm != null) {
            val pfm = paint.fontMetricsInt
            // With drawable height 20 and paint ascent -16, ascent becomes -10 - 8 = -18 and
            // descent becomes max(0, 10 - 8) = 2.
            fm.ascent = -rect.height() / 2 + pfm.ascent / 2
            fm.descent = Math.max(0, rect.height() / 2 + pfm.ascent / 2)
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }

        // bounds.right equals the width only when the bounds start at x = 0.
        return rect.right
    }
}
