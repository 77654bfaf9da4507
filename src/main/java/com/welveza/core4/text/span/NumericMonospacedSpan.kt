/*
 * Lays out text so each digit takes the width of the widest digit in the current paint, while
 * other characters keep their own widths, so columns of numbers line up. getSize and draw both
 * take widths from the same paint, so the space reserved matches where the glyphs are placed.
 */
package com.welveza.core4.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import com.welveza.core4.extensions.ceil

class NumericMonospacedSpan: ReplacementSpan() {
    companion object {
        private const val NUMBERS = "0123456789"
        private val NUMERIC_RANGE = '0'.code..'9'.code
    }

    private fun Paint.getCharacterWidths(text: CharSequence, start: Int = 0, end: Int = text.length): FloatArray =
            FloatArray(end - start).also { widths ->
                getTextWidths(text, start, end, widths)
            }

    private fun Paint.getMaxNumberCharWidth() =
            getCharacterWidths(NUMBERS).maxOrNull()?.ceil() ?: 0

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val widths = paint.getCharacterWidths(text, start, end)
        val maxNumWidth = paint.getMaxNumberCharWidth()
        val halfMaxNumWidth = maxNumWidth / 2f
        var newX = x
        val yF = y.toFloat()
        val prevAlignment = paint.textAlign
        // Centre alignment draws each glyph at the middle of its slot: newX advances half a slot,
        // the glyph is drawn, then newX advances the other half.
        paint.textAlign = Paint.Align.CENTER
        widths.forEachIndexed { i, f ->
            val position = start + i
            val char = text[position]
            val charWidth = if (char.code in NUMERIC_RANGE) halfMaxNumWidth else (f / 2f)
            newX += charWidth
            canvas.drawText(text, position, position + 1, newX, yF, paint)
            newX += charWidth
        }
        // Restores the alignment because the paint is passed in by the caller and may be used for
        // later text.
        paint.textAlign = prevAlignment
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let(paint::getFontMetricsInt)
        val maxNumCharWidth = paint.getMaxNumberCharWidth()
        return paint.getCharacterWidths(text, start, end)
                .foldIndexed(0f) { i, total, charWidth ->
                    val char = text[i + start]
                    // Non-digit widths are rounded up one by one before summing; e.g. "1a" with a
                    // digit slot of 10 and 'a' at 6.3 gives 17.
                    total + if (char.code in NUMERIC_RANGE) maxNumCharWidth else charWidth.ceil()
                }.ceil()
    }
}
