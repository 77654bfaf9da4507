/*
 * Collection helpers: list builders that take an index-based initializer, bounds and emptiness
 * checks, and array operators that return new arrays with elements added or removed.
 */
@file:JvmName("CollectionsUtil")

package com.welveza.core4.extensions

/**
 * Sizes 0 and 1 give read-only lists without allocating an ArrayList; larger sizes, and negative
 * ones, go through MutableList below, where ArrayList's constructor rejects a negative size.
 */
inline fun <T> List(size: Int, init: (Int) -> T): List<T> = when (size) {
    0 -> emptyList()
    1 -> listOf(init(0))
    else -> MutableList(size, init)
}

inline fun <T> MutableList(size: Int, init: (Int) -> T): MutableList<T> {
    val list = ArrayList<T>(size)
    repeat(size) { index -> list.add(init(index)) }
    return list
}

fun <T> Array<T>.isInBounds(index: Int): Boolean = (size - 1 >= index && index >= 0)
fun <T> Collection<T>?.isNotNullOrEmpty() = this != null && !this.isEmpty()
/**
 * Removes only the first element equal to item; for example, [a, b, a] minus a gives [b, a].
 */
inline operator fun <reified T> Array<T>.minus(item: T): Array<T> = toMutableList().also { it.remove(item) }.toTypedArray()
inline operator fun <reified T> Array<T>.minus(items: Array<T>): Array<T> {
    val list = toMutableList()
    if (items.isNotEmpty()) {
        // removeAll drops every occurrence of each listed item, unlike the single-item minus
        // above.
        list.removeAll(items)
    }
    return list.toTypedArray()
}
/**
 * Every element's index is looked up in items, so [a, b, c].minusIndices(0, 2) gives [b], and
 * out-of-range indices are ignored.
 */
inline fun <reified T> Array<T>.minusIndices(vararg items: Int): Array<T> = arrayListOf<T>().also { array ->
    this.forEachIndexed { i, item ->
        if (items.indexOf(i) < 0) {
            array.add(item)
        }
    }
}.toTypedArray()
inline operator fun <reified T> Array<T>.plus(item: T): Array<T> = toMutableList().also { it.add(item) }.toTypedArray()
fun <T> List<T>.isInBounds(index: Int) = (size - 1 >= index && index >= 0)

fun <K, V> Map<K, V>?.isNotNullOrEmpty() = this != null && !this.isEmpty()
