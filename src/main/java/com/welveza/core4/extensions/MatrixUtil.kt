/*
 * Sets a matrix to scale a source size so it fully covers a target size, keeping aspect ratio and
 * centring the overflow.
 */
@file:JvmName("MatrixUtil")

package com.welveza.core4.extensions

import android.graphics.Matrix

fun Matrix.centreCrop(fromWidth: Int, fromHeight: Int, toWidth: Int, toHeight: Int): Matrix {
    var scale: Float
    var dx = 0f
    var dy = 0f

    val fWidth = fromWidth.toFloat()
    val fHeight = fromHeight.toFloat()
    val tHeight = toHeight.toFloat()
    val tWidth = toWidth.toFloat()

    // A relatively wider source scales by height and centres horizontally: 200x100 into 100x100
    // gives scale 1 and dx -50.
    if (fWidth * tHeight > tWidth * fHeight) {
        scale = tHeight / fHeight
        dx = (tWidth - fWidth * scale) * 0.5f
    } else {
        scale = tWidth / fWidth
        dy = (tHeight - fHeight * scale) * 0.5f
    }

    setScale(scale, scale)
    postTranslate(Math.round(dx).toFloat(), Math.round(dy).toFloat())
    return this
}
