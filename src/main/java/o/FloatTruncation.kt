package o

import kotlin.math.ceil
import kotlin.math.floor

/**
 * Rounds Float values away from zero and converts them to negated integers.
 */
object FloatTruncation {
    /**
     * Rounds the value away from zero: up for non-negative values, down for
     * negative ones.
     */
    private fun truncate(value: Float): Float =
        if (value >= 0) {
            // For example, 2.3 rounds to 3 and negatedInt gives -3, while -2.3 rounds to -3 and
            // gives 3.
            ceil(value)
        } else {
            floor(value)
        }

    /**
     * Returns the given value rounded away from zero, converted to an
     * integer and negated.
     */
    fun negatedInt(value: Float): Int =
        -truncate(value = value).toInt()
}
