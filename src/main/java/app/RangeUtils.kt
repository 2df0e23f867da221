package app

/**
 * Ranges of values.
 */
object RangeUtils {

    /** [value] kept within [min]..[max] (min wins when max is below it). */
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = maxOf(min, minOf(value, max))
}
