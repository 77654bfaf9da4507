/*
 * Yields at most count source elements, counting remaining down on each next() until it reaches
 * zero or the source runs out.
 */
package sequence

internal class SequenceTake<T>(private val source: Sequence<T>, private val count: Int) : Sequence<T>, TakeDrop<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    /**
     * Dropping count or more leaves nothing, so taking 10 then dropping 10 gives an empty
     * sequence; smaller drops go to SequenceDrop with the same source and count.
     */
    override fun drop(n: Int): Sequence<T>  = if (n >= count) emptySequence() else SequenceDrop(source, n, count)

    override fun iterator(): Iterator<T> = TakeIterator()

    // Limits this sequence to at most five elements.
    override fun take(): Sequence<T>  = if (5 >= count) this else SequenceTake(source, 5)

    private inner class TakeIterator : Iterator<T> {
        private var remaining = count
        private val sourceIterator = source.iterator()

        override fun hasNext(): Boolean  = remaining > 0 && sourceIterator.hasNext()

        override fun next(): T  {
            if (remaining == 0) {
                throw NoSuchElementException()
            }
            --remaining
            return sourceIterator.next()
        }
    }
}
