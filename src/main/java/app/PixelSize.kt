package app

/**
 * Width and height packed into one long value, width in the upper 32 bits
 * and height in the lower 32 bits.
 */
@JvmInline
value class PixelSize(private val packedValue: Long) {

    /**
     * Arithmetic shift, so a width with bit 31 set reads negative.
     */
    val width: Int
        get() = (packedValue shr 32).toInt()

    /**
     * toInt keeps only the lower 32 bits.
     */
    val height: Int
        get() = packedValue.toInt()

    override fun toString(): String = "$width x $height"

    companion object {
        val Zero = PixelSize(0)
    }
}
