package o

/**
 * Two 32-bit ints held in one 64-bit long: the first in the high 32 bits, the second in the low
 * 32 bits.
 */
object LongPacking {

    /** The pair held in [packed]; the long is the pair itself. */
    fun of(packed: Long): Long = packed

    /** The int of the high 32 bits of [packed]. */
    fun high(packed: Long): Int = (packed shr 32).toInt()

    /** The int of the low 32 bits of [packed]. */
    fun low(packed: Long): Int = (packed and 0xFFFFFFFFL).toInt()
}
