/*
 * Callbacks for vertical scrolling, each optional through empty default bodies.
 */
package com.welveza.core4.widget

interface VerticalScrollListener {
    fun onScrollStateChanged(state: Int) {}
    fun onScrollYChanged(movementY: Int) {}
    fun onFling(velocityY: Int) {}
}
