package tvrecycler

/**
 * A view holder that reacts to becoming the selected (pivot) item of a TvRecyclerView.
 */
interface PivotViewHolder {
    fun select()

    fun deselect()

    fun update()

    fun cancel()
}
