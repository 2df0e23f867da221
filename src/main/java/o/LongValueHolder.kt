package o

/**
 * Holder of a selection value of type Long.
 */
interface LongValueHolder {

    /**
     * Held value.
     */
    val selectionValue: Long
}
