/*
 * Computes scaling for fitting a width×height source into a rectW×rectH rectangle, with FIT and
 * FILL choosing opposite extremes. sampleSize gives an integer power-of-two divisor; the
 * scaleFactor overloads give a multiplier in Int-derived, Float or Double precision.
 */
package o

import kotlin.math.max
import kotlin.math.min

/**
 * Helper calculator to compute various types of scaling parameters in
 * relation to selected scaling method.
 */
object ScaleCalculator {
    // power-of-two sample size, never smaller than 1
    @JvmStatic
    fun sampleSize(width: Int, height: Int, rectW: Int, rectH: Int, shell: Shell): Int {
        // rectW and rectH must be nonzero or the integer division throws. The quotient is
        // truncated before rounding down to a power of two, e.g. 1000/300 = 3 gives 2; a zero
        // quotient gives 0, which coerceAtLeast lifts to 1.
        val wFactor = Integer.highestOneBit(width / rectW)
        val hFactor = Integer.highestOneBit(height / rectH)
        // FIT takes the larger divisor, FILL the smaller.
        val factor = when (shell) {
            Shell.FIT -> max(wFactor, hFactor)
            Shell.FILL -> min(wFactor, hFactor)
        }
        return factor.coerceAtLeast(1)
    }

    @JvmStatic
    fun scaleFactor(width: Int, height: Int, rectW: Int, rectH: Int, shell: Shell): Double {
        val wFactor = rectW.toDouble() / width
        val hFactor = rectH.toDouble() / height
        // For a multiplier the choice is reversed: source 200×100 into 100×100 gives factors 0.5
        // and 1.0, so FIT returns 0.5 and FILL 1.0.
        return when (shell) {
            Shell.FIT -> min(wFactor, hFactor)
            Shell.FILL -> max(wFactor, hFactor)
        }
    }

    @JvmStatic
    fun scaleFactor(width: Float, height: Float, rectW: Float, rectH: Float, shell: Shell): Float {
        val wFactor = rectW / width
        val hFactor = rectH / height
        return when (shell) {
            Shell.FIT -> min(wFactor, hFactor)
            Shell.FILL -> max(wFactor, hFactor)
        }
    }

    @JvmStatic
    fun scaleFactor(width: Double, height: Double, rectW: Double, rectH: Double, shell: Shell): Double {
        val wFactor = rectW / width
        val hFactor = rectH / height
        return when (shell) {
            Shell.FIT -> min(wFactor, hFactor)
            Shell.FILL -> max(wFactor, hFactor)
        }
    }
}
