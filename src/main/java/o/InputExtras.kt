package o

/**
 * Supplies the extra result items of an input and whether they are enabled.
 */
internal interface InputExtras {

    /**
     * Returns list of items in current input
     *
     * @return list of items or null
     */
    fun results(): List<ResultItem>?

    fun isEnabled(): Boolean
}
