package app

/**
 * Comparing, hashing and printing of sizes in dp held as plain Float values.
 */
object DpValues {

    /**
     * Equal as boxed Float values are: NaN equals NaN, while 0.0 and -0.0 differ.
     */
    fun isEqual(a: Float, b: Float): Boolean = a.compareTo(b) == 0

    fun hash(value: Float): Int = value.hashCode()

    /**
     * The value with its unit, e.g. "16.0.dp"; NaN, a size that is not given, prints as
     * "Dp.Unspecified".
     */
    fun format(value: Float): String = if (value.isNaN()) "Dp.Unspecified" else "$value.dp"
}
