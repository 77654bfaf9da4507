/*
 * Helpers for walking a ViewGroup's direct children, with or without their index, and for
 * inflating layouts into it.
 */
package com.welveza.core4.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.forEachChildIndexed(func: (childIndex: Int, childView: View) -> Unit) {
    for(i in 0 until childCount) {
        func(i, getChildAt(i))
    }
}

fun ViewGroup.forEachChild(func: (childView: View) -> Unit) {
    for(i in 0 until childCount) {
        func(getChildAt(i))
    }
}

/**
 * The iterator reads childCount on each hasNext call, so children added or removed during the loop
 * change what is visited.
 */
fun ViewGroup.children(): Iterable<View> {
    return object : Iterable<View> {
        override fun iterator(): Iterator<View> {
            return object : Iterator<View> {
                private var index = 0
                override fun hasNext(): Boolean {
                    return index < childCount
                }
                override fun next(): View {
                    return getChildAt(index++)
                }
            }
        }
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun ViewGroup.inflate(@LayoutRes layoutResId: Int, attachToRoot: Boolean = false) : View {
    return LayoutInflater.from(context).inflate(layoutResId, this, attachToRoot)
}
