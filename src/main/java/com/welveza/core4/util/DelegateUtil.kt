/*
 * Creates a lazy value without synchronization, for single-thread use.
 */
package com.welveza.core4.util

import kotlin.LazyThreadSafetyMode

fun <T> lazyFast(op: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { op() }
