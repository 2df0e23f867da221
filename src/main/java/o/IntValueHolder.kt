package o

/**
 * Holder of a selection value of type Int.
 */
interface IntValueHolder {

    /**
     * Held value.
     */
    val selectionValue: Int
}
