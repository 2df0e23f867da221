package o

/**
 * Selection identified by an integer index; selectionIndex is null when no index is available.
 */
interface IndexSelectable : Selectable<Int>, IntValueHolder {

    /**
     * Set selected index.
     * @param selectionValue index that is about to be selected
     */
    fun setSelectionValue(selectionValue: Int)

    /**
     * Get current selected index.
     * @return current selected index or null if not available
     */
    val selectionIndex: Int?

    /**
     * Set selection index if possible.
     * @param selectionValue index that is about to be selected
     */
    fun setSelectionIndex(selectionValue: Int)

    override val selectionValue: Int
}
