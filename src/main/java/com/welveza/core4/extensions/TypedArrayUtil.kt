/*
 * Reads a font attribute from a TypedArray, loading it via the context, or null when unset.
 */
@file:JvmName("TypedArrayUtil")

package com.welveza.core4.extensions

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.annotation.StyleableRes

inline fun TypedArray.getFontCompat(context: Context, @StyleableRes index: Int, typefaceStyle: Int = Typeface.NORMAL, weight: Int = 0) = if(hasValue(index)) try {
    context.getTypeface(getResourceId(index, -1), typefaceStyle, weight)
} catch (e: Resources.NotFoundException) {
    // Covers a font resource that cannot be found.
    null
} else null
