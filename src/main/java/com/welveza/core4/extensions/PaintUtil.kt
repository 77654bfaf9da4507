/*
 * Applies text-appearance attributes to a Paint from XML attrs and style defaults, and loads font
 * resources into its typeface. applyStyle reads the TextAppearanceHelper styleable once, sets
 * typeface, size, underline, subpixel, colour and shadow in turn, keeping the current value where
 * an attribute is missing, then recycles the array.
 */
@file:JvmName("PaintUtil")

package com.welveza.core4.extensions

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.FontRes
import androidx.annotation.StyleRes
import androidx.core.content.res.ResourcesCompat
import com.welveza.core4.R

fun Paint.applyStyle(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleArr: Int = 0, @StyleRes defStyleRes: Int = 0, underlineText: Boolean? = null) {
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextAppearanceHelper, defStyleArr, defStyleRes)
    // getFontCompat receives family, style and weight (-1 when unset); a null result leaves the
    // current typeface.
    typeface = typedArray.getFontCompat(context,
            R.styleable.TextAppearanceHelper_android_fontFamily,
            typedArray.getInt(R.styleable.TextAppearanceHelper_android_textStyle, Typeface.NORMAL),
            typedArray.getInteger(R.styleable.TextAppearanceHelper_android_textFontWeight, -1)) ?: typeface
    // -1 marks a missing size, so only non-negative dimensions replace textSize.
    typedArray.getDimension(R.styleable.TextAppearanceHelper_android_textSize, -1f).takeIf { it >= 0f }.let { textSize = it ?: textSize }
    // The XML underlineText wins over the argument, which in turn wins over the paint's current
    // flag.
    isUnderlineText = typedArray.getBoolean(R.styleable.TextAppearanceHelper_underlineText, underlineText ?: isUnderlineText)
    isSubpixelText = typedArray.getBoolean(R.styleable.TextAppearanceHelper_subPixelText, isSubpixelText)
    typedArray.getColorStateList(R.styleable.TextAppearanceHelper_android_textColor)?.apply {
        // A TextPaint picks the colour for its drawableState; a plain Paint takes the list's
        // default colour.
        if (this@applyStyle is TextPaint) {
            color = getColorForState(drawableState, 0)

        } else {
            color = defaultColor
        }
    }
    // A shadow is set only when a shadow colour is given; offsets and radius
    // default to 0.
    if (typedArray.hasValue(R.styleable.TextAppearanceHelper_android_shadowColor)) typedArray.getColor(R.styleable.TextAppearanceHelper_android_shadowColor, 0).let {
        val dx = typedArray.getFloat(R.styleable.TextAppearanceHelper_android_shadowDx, 0f)
        val dy = typedArray.getFloat(R.styleable.TextAppearanceHelper_android_shadowDy, 0f)
        val radius = typedArray.getFloat(R.styleable.TextAppearanceHelper_android_shadowRadius, 0f)
        setShadowLayer(radius, dx, dy, it)
    }
    // Recycle last: the typed array must not be read after this.
    typedArray.recycle()
}

fun Paint.setFont(context: Context, @FontRes fontResId: Int) {
    typeface = ResourcesCompat.getFont(context, fontResId) ?: typeface
}
