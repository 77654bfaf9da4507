package nz.co.obretor.ondemand.widget.tvrecyclerview

/**
 * Where a TvRecyclerView keeps its focused child: at [offsetRatio] of its height (when
 * [isOffsetRatioEnabled]) plus [offset] pixels. [edge] names the ends at which the list stops
 * instead of keeping that line.
 */
data class ParentAlignment(
    val edge: Edge = Edge.MIN_MAX,
    val offset: Int = 0,
    val offsetRatio: Float = 0.5f,
    val isOffsetRatioEnabled: Boolean = true,
    val ignoreEdge: Boolean = false
) {
    enum class Edge { NONE, MIN, MAX, MIN_MAX }
}
