package o

/**
 * Selection identified by a Long identifier; selectionId is null when no identifier is available.
 */
interface IdSelectable : Selectable<Long>, LongValueHolder {

    override val selectionValue: Long

    /**
     * Set identifier, if possible.
     * @param selectionValue identifier
     */
    fun setSelectionValue(selectionValue: Long)

    /**
     * Get current selected identifier.
     * @return current selected identifier or null if not available
     */
    val selectionId: Long?

    /**
     * Set selected identifier, if possible.
     * @param selectionId identifier
     */
    fun setSelectionId(selectionId: Long)
}
