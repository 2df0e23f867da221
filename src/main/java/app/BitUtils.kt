package app

import o.bitAt

/**
 * Single bits of a byte.
 */
object BitUtils {

    /** The bit at the given position (0 is the lowest) of the byte, as 0 or 1. */
    fun bitValue(value: Byte, bit: Int): Int = value.toInt() bitAt bit
}
