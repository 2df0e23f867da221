package o

/**
 * An item of a list that can be selected; [selectionValue] is what identifies the selection
 * (an identifier or an index).
 */
interface Selectable<T> {

    /**
     * Value of current selection.
     */
    val selectionValue: T
}
