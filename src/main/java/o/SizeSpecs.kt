package o

/**
 * Passes size straight to sizeSpecOf, with no clamping or conversion here.
 */
fun createSizeSpec(size: Float): SizeSpec = sizeSpecOf(size)
