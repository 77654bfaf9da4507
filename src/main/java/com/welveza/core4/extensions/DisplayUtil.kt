/*
 * Reads a display's size in pixels, either its full real size or the app-usable size.
 */
@file:JvmName("DisplayUtil")

package com.welveza.core4.extensions

import android.graphics.Point
import android.view.Display

fun Display.getDisplaySize(realSize: Boolean = true): Point {
    val size = Point()

    if (realSize) {
        getRealSize(size)
    } else {
        getSize(size)
    }

    return size
}
