package app

/**
 * Layout information about a list of cells.
 */
internal interface GridLayoutInfo {
    /**
     * Perform the given [block] with the underlying [CellContainer].
     */
    suspend fun runWithProvider(block: suspend CellContainer.() -> Unit)

    /**
     * Returns the cell scale for row [row] and column [column].
     */
    fun getScaleAt(row: Int, column: Int): Float

    /**
     * Returns the pixel size for a specified cell index [index].
     */
    fun getSizeAt(index: Int): Int

    /**
     * @return how many rows there are
     */
    fun getRowCount(): Int

    /**
     * @return how many columns there are
     */
    fun getColumnCount(): Int

    /**
     * @return how many cells there are
     */
    fun getCellCount(): Int

    /**
     * @return how many pages are present in the pager mode
     */
    fun getPageCount(): Int

    /**
     * Returns the current zoom level of the list.
     */
    fun getZoomLevel(): Int

    /**
     * Places a cell at position specified by [scrollOffset] and [crossAxisOffset] on the main and cross axis in the
     * desired [container].
     */
    fun placeAt(
        container: CellContainer,
        scrollOffset: Int,
        crossAxisOffset: Int
    )
}
