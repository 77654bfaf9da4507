/*
 * Numeric helpers for rounding, float comparison within a tolerance, power-of-two checks, alpha
 * conversions between 0..1 and 0..255, and angle and density conversions.
 */
@file:JvmName("NumberUtil")

package com.welveza.core4.extensions

import android.content.Context

fun Number.ceil(): Int = when (this) {
    is Int -> this
    is Double -> Math.ceil(this).toInt()
    else -> Math.ceil(this.toDouble()).toInt()
}

const val FLOAT_EPSILON: Float = 0.00000001f

fun Float.compareToWithDelta(other: Float, delta: Float = FLOAT_EPSILON): Int = when {
    this.isEqualish(other, delta) -> 0
    this < other -> -1
    else -> 1
}

fun Number.floor(): Int = when (this) {
    is Int -> this
    is Double -> Math.floor(this).toInt()
    else -> Math.floor(this.toDouble()).toInt()
}

fun Float.isEqualish(other: Float, delta: Float = FLOAT_EPSILON) = Math.abs(this - other) < delta

/**
 * Halves the next power of two: 5 gives 8 then 4, and 8 also gives 8 then 4.
 */
fun Int.lowerPowerOfTwo(): Int = this.upperPowerOfTwo() shr 1

/**
 * 0.5 gives 127 because toInt truncates; results are capped at 255.
 */
fun Float.toAlphaInt(): Int = (this * 255).toInt().coerceAtMost(255)

fun Number.toDegrees() = Math.toDegrees(this.toDouble()).toFloat()

fun Int.toDp(context: Context): Float = this / context.resources.displayMetrics.density

fun Int.toPx(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()

fun Number.toRadians() = Math.toRadians(this.toDouble()).toFloat()

infix fun Int.containsFlag(flag: Int): Boolean = this and flag == flag

/**
 * Also true for 0, since 0 and -1 is 0.
 */
val Int.isPowerOfTwo: Boolean get() = this and (this - 1) == 0

fun Int.toAlphaFloat(): Float = (this / 255f).coerceIn(0f, 1f)

// Smears the highest set bit of (this - 1) into all lower bits, then adds one.
fun Int.upperPowerOfTwo(): Int {
    var value = this - 1
    value = value or (value shr 1)
    value = value or (value shr 2)
    value = value or (value shr 4)
    value = value or (value shr 8)
    value = value or (value shr 16)
    return value + 1
}
