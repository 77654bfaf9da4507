/*
 * Yields source elements only while they pass the predicate, each iterator pulling lazily from its
 * own source iterator. nextState caches one look-ahead: -1 means nothing computed yet, 1 means
 * nextValue holds a ready element, 0 means iteration has ended.
 */
package sequence

internal class SequenceFilter<T>(private val source: Sequence<T>, private val predicate: (T) -> Boolean) : Sequence<T> {

    override fun iterator(): Iterator<T> = FilterIterator()

    private inner class FilterIterator : Iterator<T> {
        private var nextState = -1
        private var nextValue: T? = null
        private val iterator = source.iterator()

        // Iteration ends at the first element that fails the predicate.
        private fun computeNext() {
            if (iterator.hasNext()) {
                val next = iterator.next()
                if (predicate(next)) {
                    nextState = 1
                    nextValue = next
                    return
                }
            }
            nextState = 0
        }

        override fun hasNext(): Boolean  {
            if (nextState == -1) {
                computeNext()
            }
            return nextState == 1
        }

        override fun next(): T  {
            if (nextState == -1) {
                computeNext()
            }
            // State 0 never goes back to -1, so the iterator stays ended even when the source has
            // more.
            if (nextState == 0) {
                throw NoSuchElementException()
            }
            val result = nextValue
            nextValue = null
            nextState = -1
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
    }
}
