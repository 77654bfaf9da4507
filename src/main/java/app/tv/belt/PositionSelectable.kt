package app.tv.belt

/**
 * A belt row whose selected tile can be read and restored when the screen's rows are rebuilt.
 */
interface PositionSelectable {
    /**
     * The selected tile, or null when the row has no grid bound.
     */
    fun getSelectedPosition(): Int?

    /**
     * Selects and scrolls to the tile, now or at the row's next bind.
     */
    fun setSelectedPosition(position: Int)
}
