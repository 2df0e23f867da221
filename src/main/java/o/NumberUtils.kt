package o

/**
 * Checks of numeric values.
 */
object NumberUtils {

    /** A usable number: neither NaN nor infinite. */
    @JvmStatic
    fun isValid(value: Double): Boolean = !value.isNaN() && !value.isInfinite()

    @JvmStatic
    fun isValid(value: Float): Boolean = !value.isNaN() && !value.isInfinite()
}
