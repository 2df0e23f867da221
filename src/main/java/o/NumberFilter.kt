package o

/**
 * Filter of number values.
 */
class NumberFilter {

    /**
     * How a value is compared with the number(s) of the filter.
     */
    enum class Mode {
        EQUALS,
        LESS_THAN,
        MORE_THAN,
        BETWEEN
    }
}
