/*
 * Linear interpolation helpers; the Int form rounds the scaled difference to nearest.
 */
package o

import kotlin.math.roundToInt

fun lerp(a: Int, b: Int, f: Float): Int {
	return a + ((b - a) * f.toDouble()).roundToInt()
}

fun lerp(a: Float, b: Float, fraction: Float): Float {
	return a * (1 - fraction) + b * fraction
}
