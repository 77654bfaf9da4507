/*
 * Works out where each adapter position falls in a grid of spanCount columns, using span sizes
 * that subclasses supply. getSpanIndex gives the column an item starts in and getSpanGroupIndex
 * gives its row. Both walk forward from position 0, or from the nearest cached earlier position
 * when the matching flag is on, and an item that would overflow a row wraps to the next one.
 * getCachedSpanIndex fills the span index cache; in this class the group cache is only read.
 */
package tvrecycler

import android.util.SparseIntArray

abstract class SpanCalculator {

    var spanIndexCacheEnabled = false

    var spanGroupIndexCacheEnabled = false

    val spanIndexCache = SparseIntArray()

    val spanGroupIndexCache = SparseIntArray()

    abstract fun getSpanSize(position: Int): Int

    open fun getSpanGroupIndex(position: Int, spanCount: Int): Int {
        val cache = spanGroupIndexCache
        var precedingPosition = 0
        var index = 0
        var precedingSpanIndex = 0
        if (spanGroupIndexCacheEnabled) {
            // Resume counting from the nearest cached position before this one
            val cachedPosition = findPrecedingKey(cache, position)
            if (cachedPosition != NO_POSITION) {
                index = cache[cachedPosition]
                precedingPosition = cachedPosition + 1
                // The cached item's row continues at its start column plus its size; a full row
                // moves on to a new row at column 0.
                precedingSpanIndex = getCachedSpanIndex(cachedPosition, spanCount) + getSpanSize(cachedPosition)
                if (precedingSpanIndex == spanCount) {
                    index += 1
                    precedingSpanIndex = 0
                }
            }
        }
        val spanSize = getSpanSize(position)
        for (i in precedingPosition until position) {
            val size = getSpanSize(i)
            precedingSpanIndex += size
            if (precedingSpanIndex == spanCount) {
                index += 1
                precedingSpanIndex = 0
            } else if (precedingSpanIndex > spanCount) {
                index += 1
                precedingSpanIndex = size
            }
        }
        // With spanCount 3 and sizes 2, 2, 1, position 1 lands in row 1 because 2 + 2 > 3, and
        // position 2 fits beside it in row 1 because 2 + 1 = 3.
        return if (precedingSpanIndex + spanSize > spanCount) index + 1 else index
    }

    open fun getSpanIndex(position: Int, spanCount: Int): Int {
        val itemSpanSize = getSpanSize(position)
        // A full-width item always starts at column 0, so no walk is needed.
        if (itemSpanSize == spanCount) {
            return 0
        }
        val cache = spanIndexCache
        var index = 0
        var startPosition = 0
        if (spanIndexCacheEnabled) {
            val precedingPosition = findPrecedingKey(cache, position)
            if (precedingPosition >= 0) {
                // Resume after the cached position at its end column; if that equals spanCount,
                // the overflow checks below reset it.
                index = cache[precedingPosition] + getSpanSize(precedingPosition)
                startPosition = precedingPosition + 1
            }
        }
        for (i in startPosition until position) {
            val spanSize = getSpanSize(i)
            index += spanSize
            if (index == spanCount) {
                index = 0
            } else if (index > spanCount) {

                index = spanSize
            }
        }
        // An item that does not fit in the columns left wraps to column 0. For example, with
        // spanCount 3 and sizes 2, 2, position 1 reaches index 2 and returns 0.
        return if (itemSpanSize + index <= spanCount) {
            index
        } else {
            0
        }
    }

    /**
     * Memoizes getSpanIndex per position only when spanIndexCacheEnabled is set; otherwise it
     * recomputes on every call. The value -1 can mark a missing entry because span indexes are
     * never negative.
     */
    fun getCachedSpanIndex(position: Int, spanCount: Int): Int {
        if (!spanIndexCacheEnabled) {
            return getSpanIndex(position, spanCount)
        }
        val cache = spanIndexCache
        val cached = cache.get(position, NO_POSITION)
        if (cached != NO_POSITION) {
            return cached
        }
        val index = getSpanIndex(position, spanCount)
        cache.put(position, index)
        return index
    }

    companion object {

        private const val NO_POSITION = -1

        /**
         * One single-span instance shared by all callers; JvmField exposes it to Java as a static
         * field.
         */
        @JvmField
        val UNIT = SingleSpanCalculator()

        /**
         * Binary search over the cache's sorted keys for the largest key strictly below position,
         * or NO_POSITION if there is none. For example, keys 2, 5, 9 with position 5 give 2.
         */
        fun findPrecedingKey(cache: SparseIntArray, position: Int): Int {
            var low = 0
            var high = cache.size() - 1
            while (low <= high) {
                // The unsigned shift halves the sum correctly even if low + high overflows Int.
                val mid = (low + high).ushr(1) 
                val midVal = cache.keyAt(mid)
                if (midVal < position) {
                    low = mid + 1
                } else {
                    high = mid - 1
                }
            }
            val precedingPosition = low - 1
            if (precedingPosition in 0 until cache.size()) {
                return cache.keyAt(precedingPosition)
            }
            return NO_POSITION
        }
    }

    /**
     * Each item spans one column, so the row and column come straight from division and remainder,
     * with no walk.
     */
    class SingleSpanCalculator : SpanCalculator() {
        override fun getSpanSize(position: Int) = 1

        override fun getSpanGroupIndex(position: Int, spanCount: Int) = position / spanCount

        override fun getSpanIndex(position: Int, spanCount: Int) = position % spanCount
    }
}
