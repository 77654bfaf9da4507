package app.show.click

import java.util.Comparator

class ComingSoonTimeComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        // Orders earliest date first; a non-tile item throws ClassCastException, a null date
        // NullPointerException.
        val lhsDate = (p0 as ShowEpisodeTileViewModel).comingSoonTime!!
        val rhsDate = (p1 as ShowEpisodeTileViewModel).comingSoonTime!!
        return lhsDate.compareTo(rhsDate)
    }
}
