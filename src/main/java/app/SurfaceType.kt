package app

/**
 * Surface kinds, each bound to a fixed integer id; declaration order differs from id order.
 */
enum class SurfaceType(val id: Int) {
    ASPHALT(1),
    COMPACTED(10),
    CONCRETE(2),
    GRAVEL(5),
    GROUND(6),
    METAL(13),
    SAND(14),
    PAVING_STONES(8),
    UNPAVED(9),
    WOOD(11),
    UNDEFINED(100)
}
