/*
 * Sorts tile models by coming-soon time, earliest first.
 */
package app.show.click

import java.util.Comparator

class ComingSoonTimeComparator<T> : Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int {
        // Every compared item must be a tile model with a non-null coming-soon time.
        val lhsDate = (lhs as ShowEpisodeTileViewModel).comingSoonTime!!
        val rhsDate = (rhs as ShowEpisodeTileViewModel).comingSoonTime!!
        return lhsDate.compareTo(rhsDate)
    }
}
