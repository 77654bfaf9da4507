/*
 * Turns a resource id into an android.resource Uri built from the resource's package, type and
 * entry names, or into a Bitmap by rendering the drawable at its intrinsic size with an optional
 * tint.
 */
@file:JvmName("ResourceUtil")

package com.welveza.core4.extensions

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

inline fun Resources.uriFromResource(resId: Int) =
    Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(getResourcePackageName(resId))
        .path(getResourceTypeName(resId))
        .appendPath(getResourceEntryName(resId))
        .build()

inline fun Resources.vectorDrawableToBitmap(@DrawableRes resId: Int, @ColorInt colour: Int? = null): Bitmap =
    with(ResourcesCompat.getDrawable(this, resId, null) ?: throw IllegalArgumentException("vectorToBitmap: No drawable found with id.")) {
        // A drawable without an intrinsic size reports -1, which createBitmap rejects.
        Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888).also { bitmap ->
            Canvas(bitmap).also {
                // Bounds start empty, so without this the drawable would paint nothing into the
                // bitmap.
                this.setBounds(0, 0, it.width, it.height)
                colour?.let { colourVal -> DrawableCompat.setTint(this, colourVal) }
                this.draw(it)
            }
        }
    }
