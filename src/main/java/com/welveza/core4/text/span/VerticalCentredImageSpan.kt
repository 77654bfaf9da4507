/*
 * Draws an image span centred within the line's top and bottom instead of sitting on the baseline.
 * It can tint the image with the text colour, add horizontal padding and shift it vertically.
 * getSize adds both paddings to the width and draw moves the image right by paddingLeft, so set
 * the padding before layout.
 */
package com.welveza.core4.text.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.style.ImageSpan
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

class VerticalCentredImageSpan : ImageSpan {
    var tint: Boolean = false
    var paddingLeft: Int = 0
    var paddingRight: Int = 0
    var verticalOffset: Float = 0f

    constructor(context: Context, resourceId: Int) :
            super(AppCompatResources.getDrawable(context, resourceId)!!)

    constructor(context: Context, bitmap: Bitmap) :
            super(context, bitmap)

    constructor(drawable: Drawable) :
            super(drawable)

    constructor(drawable: Drawable, source: String) :
            super(drawable, source)

    constructor(context: Context, uri: Uri) :
            super(context, uri)

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // Save and restore wrap the translate so that later drawing on the canvas is not shifted.
        canvas.save()

        val drawable = drawable

        if (tint) {
            // The tint is set on the drawable itself, so it stays on for later draws.
            DrawableCompat.setTint(drawable, paint.color)
        }

        // The line's top plus half the spare height plus verticalOffset; e.g. top 0, bottom - top
        // of 40 and a drawable 20 high give 10.
        val transY = top + (bottom - top - drawable.bounds.height()) / 2f + verticalOffset
        canvas.translate(x + paddingLeft, transY)
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return super.getSize(paint, text, start, end, fm) + (paddingLeft + paddingRight)
    }
}
