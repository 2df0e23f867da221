/*
 * Provides float helpers: rounding to one decimal place, packing two floats' bit patterns into one
 * Long, and scaling a size by a per-axis factor.
 */
@file:JvmName("WMServiceCheck")

package o

fun roundToTenths(value: Float): Float {
    return roundHalfUp(value)
}

fun packPair(first: Float, second: Float): Long {
    val high = first.toBits().toLong()
    // first value in the upper 32 bits, second in the lower 32 bits
    return WsTag.fromBits((second.toBits().toLong() and 0xFFFFFFFFL) or (high shl 32))
}

fun multiply(size: Long, factor: Long): Long {
    return Sizes.make(
        UserProfileDto.widthOf(size) * WsTag.xOf(factor),
        UserProfileDto.heightOf(size) * WsTag.yOf(factor)
    )
}

private fun roundHalfUp(value: Float): Float {
    val scaled = value * 10.0f
    var truncated = scaled.toInt()
    // Example: 2.46 scales to 24.6 and truncates to 24, and the 0.6 remainder rounds it up, giving
    // 2.5. Negatives truncate toward zero and never round, so -2.46 gives -2.4.
    if (scaled - truncated >= 0.5f) {
        truncated++
    }
    return truncated / 10.0f
}
