/*
 * Unpacks x from the low 32 bits and y from the high 32 bits.
 */
package o

@JvmInline
value class Motion(val packedValue: Long) {
    val x: Float get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())
    val y: Float get() = Float.fromBits((packedValue ushr 32).toInt())
}
