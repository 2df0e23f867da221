package app

/**
 * A text range packed into one Long, as Compose's TextRange keeps it: the start in the high 32
 * bits, the end in the low 32 bits. The start may be past the end.
 */
object PackedTextRange {

    @JvmStatic
    fun of(start: Int, end: Int): Long = (start.toLong() shl 32) or (end.toLong() and 0xFFFFFFFFL)

    @JvmStatic
    fun start(range: Long): Int = (range shr 32).toInt()

    @JvmStatic
    fun end(range: Long): Int = (range and 0xFFFFFFFFL).toInt()

    /** The smaller of start and end. */
    @JvmStatic
    fun min(range: Long): Int = kotlin.math.min(start(range), end(range))

    /** The larger of start and end. */
    @JvmStatic
    fun max(range: Long): Int = kotlin.math.max(start(range), end(range))
}
