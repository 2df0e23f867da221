package o

import kotlin.math.abs

/**
 * Area of the polygon whose vertices are given by [x] and [y] (plane coordinates, in order; the
 * ring closes by itself).
 */
class AreaCalculator(private val x: DoubleArray, private val y: DoubleArray) {

    /** Area in the square units of the coordinates; 0 for fewer than three vertices. */
    fun calculate(): Double {
        val n = minOf(x.size, y.size)
        if (n < 3) {
            return 0.0
        }
        var sum = 0.0
        for (i in 0 until n) {
            val j = (i + 1) % n
            sum += x[i] * y[j] - x[j] * y[i]
        }
        return abs(sum) / 2.0
    }
}
