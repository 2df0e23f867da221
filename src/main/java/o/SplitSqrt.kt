package o

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * A negative input takes the root of its magnitude, e.g. -4 gives (0, 2).
 */
@Suppress("unused")
/**
 * Returns the square root of [value] split into real and imaginary parts.
 * A negative value gives a purely imaginary root.
 */
fun splitSqrt(value: Double): ComplexParts =
    if (value < 0) ComplexParts(0.0, sqrt(abs(value)))
    else ComplexParts(sqrt(value), 0.0)
