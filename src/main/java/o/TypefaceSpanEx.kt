/*
 * Compares two sizes packed into Longs by width ratio (forward) and height ratio (reverse), and
 * minRatio or maxRatio returns the smaller or larger of the two.
 */
package o

import androidx.compose.ui.geometry.Size

object TypefaceSpanEx {

    @JvmStatic
    fun minRatio(value: Long, other: Long): Float = minOfRatios(value, other)

    @JvmStatic
    fun maxRatio(value: Long, other: Long): Float = maxOfRatios(value, other)

    @JvmStatic
    fun reverseRatio(value: Long, other: Long): Float = reverse(value, other)

    @JvmStatic
    fun forwardRatio(value: Long, other: Long): Float = forward(value, other)

    private fun maxOfRatios(value: Long, other: Long) = maxOf(forward(value, other), reverse(value, other))

    private fun minOfRatios(value: Long, other: Long) = minOf(forward(value, other), reverse(value, other))

    /**
     * Divides other's width by value's width, so widths of 100 for value and 50 for other give
     * 0.5; a zero width in value yields Infinity or NaN.
     */
    private fun forward(value: Long, other: Long): Float = Size(other).width / Size(value).width

    private fun reverse(value: Long, other: Long): Float = Size(other).height / Size(value).height

}
