/*
 * Snapshot of text length and selection bounds; atEnd checks only selStart against length.
 */
package com.welveza.core4.extensions

data class SelectionState(val length: Int, val selStart: Int, val selEnd: Int) {
    val atEnd: Boolean = selStart == length
}
