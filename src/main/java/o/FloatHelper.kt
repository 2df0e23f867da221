package o

/**
 * Equality, hash and text of a width in dp held as a plain Float, as Compose's Dp gives them for
 * its value: equal when Float.compare finds them equal (so NaN equals NaN), and NaN (the
 * unspecified width) reads "Dp.Unspecified".
 */
object FloatHelper {

    @JvmStatic
    fun equalsFloat(first: Float, second: Float): Boolean = first.compareTo(second) == 0

    @JvmStatic
    fun hashFloat(value: Float): Int = value.hashCode()

    @JvmStatic
    fun toStringFloat(value: Float): String = if (value.isNaN()) "Dp.Unspecified" else "$value.dp"
}
