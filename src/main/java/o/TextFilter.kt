package o

/**
 * Filter of text values.
 */
class TextFilter {

    /**
     * How the text of the filter is matched: contained in the value or equal to it.
     */
    enum class Mode {
        CONTAINS,
        MATCHES
    }
}
