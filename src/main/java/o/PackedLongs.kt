package o

/**
 * Bundles two 32-bit ints into a 64-bit long value.
 */
fun packLongFromInts(high: Int, low: Int): Long =
    LongPacking.of((high.toLong() shl Int.SIZE_BITS) or (low.toLong() and 0xFFFFFFFFL))

/**
 * Each half is halved on its own and rounds toward zero, e.g. high 7, low -3 gives 3, -1.
 */
fun Long.halvedPacked(): Long =
    packLongFromInts(LongPacking.high(this) / 2, LongPacking.low(this) / 2)

fun Long.normalizedPacked(): Long = PackedPoint.pack(
    LongPacking.high(this),
    LongPacking.low(this)
)
