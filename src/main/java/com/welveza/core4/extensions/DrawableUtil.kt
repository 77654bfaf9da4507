/*
 * Small Drawable helpers: a centre-crop matrix from the intrinsic size to a target size, bounds
 * set to the intrinsic size, and gravity wrapping.
 */
@file:JvmName("DrawableUtil")

package com.welveza.core4.extensions

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.Drawable
import androidx.annotation.Px
import com.welveza.core4.graphics.DrawableGravityWrapper

fun Drawable.createCentreCropMatrix(size: Point) = Matrix().centreCrop(intrinsicWidth, intrinsicHeight, size.x, size.y)

fun Drawable?.setIntrinsicBounds() {
    // A null receiver does nothing.
    this?.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
}
fun Drawable.withGravity(gravity: Int, @Px gravityOffset: Int = 0) = DrawableGravityWrapper(this, gravity, gravityOffset)
