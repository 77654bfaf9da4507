/*
 * A sealed base for the index-addressed lists in this package. Its default iterator throws, so
 * every subclass must override iterator() before it can be iterated.
 */
package util.collections

sealed class ListBase<T : Any> : Iterable<T> {

    override fun iterator(): Iterator<T> {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    abstract fun size(): Int

    abstract operator fun set(index: Int, value: T)

    abstract operator fun get(index: Int): T?

}
