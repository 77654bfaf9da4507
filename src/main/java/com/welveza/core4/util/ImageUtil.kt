@file:JvmName("ImageUtil")

package com.welveza.core4.util

import android.graphics.Point
import com.welveza.core4.extensions.ceil
import com.welveza.core4.extensions.floor
import com.welveza.core4.extensions.lowerPowerOfTwo
import com.welveza.core4.extensions.upperPowerOfTwo
import kotlin.math.max

/**
 * Calculates the ideal scale factor by comparing the [imageDimensions] with the
 * [targetDimensions]. We attempt to get as close to the [targetDimensions]
 * without going over. Reverse functionality is enabled if [preferLarger] is `true`
 * in case you'd like to avoid scaling down the [imageDimensions] to fit within
 * the [targetDimensions], and rather scale them until at least one parameter
 * matches.
 *
 * The resulting scale factor is always a power of 2.
 */
fun calculateInSampleSize(
        imageDimensions: Point,
        targetDimensions: Point,
        preferLarger: Boolean = false
): Int
        // No scaling needed if the image already fits
        = if (imageDimensions.y <= targetDimensions.y
        && imageDimensions.x <= targetDimensions.x) {
    1
} else {
    // Get the ratios
    val heightRatio = imageDimensions.y.toFloat() / targetDimensions.y
    // E.g. image 1000x3000 into 400x400: ratios 7.5 and 2.5 give 8 and 4 by default (125x375), or
    // 4 and 2 with preferLarger (500x1500).
    val widthRatio = imageDimensions.x.toFloat() / targetDimensions.x

    // Determine the preferred source of truth for our measurements
    val heightBasedScale = (if (preferLarger) heightRatio.floor() else heightRatio.ceil())
            .run { if (preferLarger) lowerPowerOfTwo() else upperPowerOfTwo() }
    val widthBasedScale = (if (preferLarger) widthRatio.floor() else widthRatio.ceil())
            .run { if (preferLarger) lowerPowerOfTwo() else upperPowerOfTwo() }

    // Ensure the scale is always a positive integer greater than zero
    val inSampleSize = if (preferLarger) {
        // The smaller ratio is used so at least one side stays at or above the target.
        if (heightRatio < widthRatio) heightBasedScale else widthBasedScale
    } else {
        // The larger ratio is used so both sides end up within the target.
        if (widthRatio < heightRatio) heightBasedScale else widthBasedScale
    }
    // With preferLarger a ratio under 1 floors to 0, so the result is kept at least 1.
    max(inSampleSize, 1)
}

/**
 * Returns the scaled [image] dimensions as a [Point] in order to fit within the
 * [available] dimensions.
 */
fun getScaledDimensions(image: Point, available: Point): Point {
    if (image.y <= available.y
            && image.x <= available.x) {
        // The same Point is returned, not a copy; images are never scaled up.
        return image
    } else {
        // Get the ratios (don't resize if we don't need to)
        val imgRatio = image.x.toFloat() / image.y
        val targetRatio = available.x.toFloat() / available.y

        // Now find the required size in order to fit the aspect fit of the image
        // into the available frame.
        return if (imgRatio >= targetRatio) {
            // The image is relatively wider than the frame, so width limits it; e.g. 2000x1000
            // into 500x500 gives 500x250.
            val width = available.x
            val height = (width / imgRatio).toInt()
            Point(width, height)
        } else {
            val height = available.y
            // Height limits here, and the width is truncated toward zero.
            val width = (height * imgRatio).toInt()
            Point(width, height)
        }
    }
}
