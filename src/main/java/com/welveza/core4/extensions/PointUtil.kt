/*
 * Scales a Point by a float, truncating each coordinate toward zero.
 */
@file:JvmName("PointUtil")

package com.welveza.core4.extensions

import android.graphics.Point

operator fun Point.times(scalar: Float): Point = Point(
        (x * scalar).toInt(),
        (y * scalar).toInt())
