/*
 * Declares how a Float converts to and from a Long bit form, along with a scale factor.
 */
package o

interface FloatBitConverter {
    fun toBits(value: Float): Long
    fun fromBits(bits: Long): Float
    fun scale(): Float
}
