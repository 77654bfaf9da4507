@file:JvmName("MathUtil")

package com.welveza.core4.util

/**
 * Linear interpolated between two values.
 *
 * @param a The first value to interpolate.
 * @param b The second value to interpolate.
 * @param fraction  The fraction (0 -> 1) to interpolate by.
 * @return Returns the interpolated value.
 */
fun lerp(a: Float, b: Float, fraction: Float): Float {
    // Fraction is clamped, so values outside 0..1 give a or b; e.g. lerp(10, 20, 0.25) is 12.5.
    val t = fraction.coerceIn(0f..1f)
    return (1f - t) * a + t * b
}
