package o

/**
 * Filter of text values: the [text] and how it is matched (as the data table search's
 * [SearchConditionRow] makes it).
 */
class TextFilter @JvmOverloads constructor(
    val text: String = "",
    val operator: Mode = Mode.CONTAINS
) : FilterValue {

    /**
     * How the text of the filter is matched: contained in the value or equal to it.
     */
    enum class Mode {
        CONTAINS,
        MATCHES;

        /** Id of the mode as an item of the search panel's list. */
        val id: Long
            get() = ordinal.toLong()
    }
}
