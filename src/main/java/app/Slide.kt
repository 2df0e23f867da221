package app

/**
 * The offset is derived from the given packed size on each use rather than stored.
 */
internal data class Slide(
    val slideOffset: (PackedSize) -> PackedOffset,
    val animationSpec: MotionSpec<PackedOffset>,
)
