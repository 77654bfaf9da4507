package tvrecycler

/**
 * Told when focus moves to another view inside the selected item of a TvRecyclerView.
 */
interface FocusListener {
    fun onFocusChanged()
}
