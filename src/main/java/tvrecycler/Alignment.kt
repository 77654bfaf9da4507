package tvrecycler

/**
 * Where a child of a TvRecyclerView is aligned: an offset plus, when enabled, a fraction of its size.
 */
interface Alignment {
    val offset: Int
    val fraction: Float
    val isFractionEnabled: Boolean
    val includePadding: Boolean
    val alignToBaseline: Boolean
}
