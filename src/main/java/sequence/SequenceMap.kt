/*
 * Applies transform lazily, once per next() and never in hasNext(), so the length always matches
 * the source.
 */
package sequence

internal class SequenceMap<T, R>(private val source: Sequence<T>, private val transform: (T) -> R) : Sequence<R> {

    override fun iterator(): Iterator<R> = MapIterator()

    private inner class MapIterator : Iterator<R> {
        private val iterator = source.iterator()

        override fun hasNext(): Boolean  = iterator.hasNext()

        override fun next(): R  = transform(iterator.next())
    }
}
