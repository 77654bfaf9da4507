/*
 * Applies either a font resource or a text style resource to the paint, depending on which
 * constructor built the span. Both the draw and the measure callbacks run the same apply step, so
 * the glyph widths used for layout match the drawn ones.
 */
package com.welveza.core4.text.span

import android.content.Context
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import androidx.annotation.FontRes
import androidx.annotation.StyleRes
import com.welveza.core4.extensions.applyStyle
import com.welveza.core4.extensions.setFont

/**
 * A span that applies either a font resource or a text style resource.
 */
class CustomFontSpan : MetricAffectingSpan {
    private val context: Context
    @FontRes private val fontResId: Int?
    @StyleRes private val styleResId: Int?
    private val underlineText: Boolean?

    constructor(
            context: Context,
            underlineText: Boolean? = null,
            @FontRes fontResId: Int
    ) {
        this.context = context
        this.underlineText = underlineText
        this.fontResId = fontResId
        this.styleResId = null
    }

    constructor(
            context: Context,
            @StyleRes styleResId: Int,
            underlineText: Boolean? = null
    ) {
        this.context = context
        this.underlineText = underlineText
        this.fontResId = null
        this.styleResId = styleResId
    }

    private fun apply(textPaint: TextPaint) {
        if (fontResId != null) {
            // A null underlineText keeps the paint's current underline state; the style branch
            // passes it to applyStyle unchanged.
            textPaint.isUnderlineText = underlineText ?: textPaint.isUnderlineText
            textPaint.setFont(context, fontResId)
        } else {
            // The style constructor sets styleResId whenever fontResId is null, so the assertion
            // holds for spans built here.
            textPaint.applyStyle(context = context, defStyleRes = styleResId!!, underlineText = underlineText)
        }
    }

    override fun updateDrawState(textPaint: TextPaint) {
        apply(textPaint)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        apply(textPaint)
    }
}
