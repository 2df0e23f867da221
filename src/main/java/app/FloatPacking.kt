package app

/**
 * Packs two floats into a single Long value.
 *
 * The first value is converted to its binary representation
 * using [Float.toBits] and placed in the upper 32 bits of the result.
 * The second value is converted similarly and placed in the lower 32 bits.
 *
 * @param a value for the upper 32 bits.
 * @param b value for the lower 32 bits, [a] by default.
 * @return a Long representing the packed values.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun packFloats(
    a: Float,
    b: Float = a,
): Long {
    val i = a.toBits().toLong()
    val j = b.toBits().toLong()
    // toLong sign-extends, so the lower half is masked to stop a negative b filling the upper
    // bits, and shl 32 drops a's extension. With a = 1f and b = -1f the result is
    // 0x3F800000BF800000.
    return j and 0xFFFFFFFFL or (i shl 32)
}
