package nz.co.obretor.ondemand.widget.tvrecyclerview

/**
 * Looping is either off, max-only or both ends, and there is no min-only option.
 */
enum class TvRecyclerViewLoopDirection {
    /* The recycler view will not be able to scroll circularly */
    NONE,

    /* The recycler view will only be able to scroll circularly to the max position */
    MAX,

    /* The recycler view will be able to scroll circularly to min and max position */
    MIN_MAX
}
