/*
 * A sparse list backed by an array of nullable slots that starts with 20 slots; size counts filled
 * slots, not the array length. get returns null for an empty slot or any out-of-range index,
 * including a negative one. set doubles the array until the index fits. Iteration yields filled
 * slots in index order and skips empty ones.
 */
package util.collections

class GrowableList<T : Any> private constructor(private var items: Array<Any?>, private var size: Int) : ListBase<T>() {

    constructor() : this(arrayOfNulls(20), 0)

    override fun size(): Int = size

    override operator fun get(index: Int): T? {
        return items.getOrNull(index) as T?
    }

    override operator fun set(index: Int, value: T) {
        if (items.size <= index) {
            // For example, with length 20 and index 45, the sequence runs 20, 40, 80, so the array
            // grows to 80.
            val newSize = generateSequence(items.size, { it * 2 }).find { it > index } ?: index + 1

            items = items.copyOf(newSize)
        }

        // Size grows only when an empty slot is filled, so overwriting a slot keeps the count
        // unchanged.
        if (items[index] == null) size += 1

        items[index] = value
    }

    override fun iterator(): Iterator<T> = object : AbstractIterator<T>() {
        private var index: Int = -1
        override fun computeNext() {
            do {
                index += 1
            } while (index < items.size && items[index] == null)

            if (index >= items.size) {
                done()
            } else {
                val element = items[index] as T
                setNext(element)
            }
        }
    }

    private companion object
}
