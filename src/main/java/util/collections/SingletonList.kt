/*
 * Holds exactly one value at one chosen index. get returns the value only for that index and null
 * elsewhere, size is always 1, and set always throws. The iterator yields the value once and then
 * throws NoSuchElementException.
 */
package util.collections

class SingletonList<T : Any>(private val value: T, private val index: Int) : ListBase<T>() {
    override fun size(): Int = 1

    override fun set(index: Int, value: T) {
        throw IllegalStateException()
    }

    override operator fun get(index: Int): T? {
        return if (index == this.index) value else null
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private var pending: Boolean = true

        override fun hasNext(): Boolean = pending

        override fun next(): T {
            if (!pending) throw NoSuchElementException()

            pending = false

            return this@SingletonList.value
        }
    }
}
