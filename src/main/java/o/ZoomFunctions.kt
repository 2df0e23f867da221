package o

/**
 * Resolves the zoom value from the given zoom, width and height.
 */
fun clampZoom(zoom: Float, width: Float, height: Float): Float {
    return ZoomLimitValues.resolve(ZoomLimits.of(zoom, width, height))
}

/**
 * Packs two floats into one long, first one in the high 32 bits.
 */
fun packDragEnabled(x: Float, y: Float): Long {
    // Masking y keeps sign extension from overwriting x. For example, x=1f, y=0f gives
    // 0x3F80000000000000.
    return PackedFloatPair.of(((x.toBits().toLong()) shl 32) or (y.toBits().toLong() and 0xFFFFFFFF))
}

/**
 * Packs two floats into one long, first one in the high 32 bits.
 */
fun packDragOffsetY(x: Float, y: Float): Long {
    // Same packing as packDragEnabled.
    return PackedFloatPoint.of(((x.toBits().toLong()) shl 32) or (y.toBits().toLong() and 0xFFFFFFFF))
}
