/*
 * Stores an Int in a Long's high 32 bits and reads it back.
 */
@file:JvmName("PackedInts")

package o

fun pack(value: Int): Long {
  return value.toLong() shl 32
}

fun unpack(packedValue: Long): Int {
  return (packedValue shr 32).toInt()
}
