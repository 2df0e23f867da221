package o

/**
 * A point of two floats packed into one long: the bits of x in the high 32 bits, those of y in the
 * low 32 bits.
 */
object PackedPoint {

    fun of(x: Float, y: Float): Long =
        (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)

    /** The point of the int coordinates [x] and [y]. */
    fun pack(x: Int, y: Int): Long = of(x.toFloat(), y.toFloat())

    fun x(packed: Long): Float = Float.fromBits((packed ushr 32).toInt())

    fun y(packed: Long): Float = Float.fromBits((packed and 0xFFFFFFFFL).toInt())
}
