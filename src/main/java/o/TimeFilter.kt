package o

/**
 * Filter of date and time values.
 */
class TimeFilter {

    /**
     * How a value is compared with the time(s) of the filter.
     */
    enum class Mode {
        AFTER,
        BEFORE,
        BETWEEN
    }
}
