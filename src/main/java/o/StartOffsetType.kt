package o

/**
 * Start offset type wrapping a signed int value.
 */
@JvmInline
value class StartOffsetType private constructor(val value: Int) {
    companion object {
        /**
         * The private constructor allows only these instances, -1 and 1. Positive is visible only
         * inside the class.
         */
        val Negative: StartOffsetType = StartOffsetType(-1)
        private val Positive: StartOffsetType = StartOffsetType(1)
    }
}
