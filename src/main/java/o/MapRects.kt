package o

/**
 * Bounds of a map as its file's header gives them, in degrees: [left] = west, [top] = north,
 * [right] = east, [bottom] = south.
 */
class MapRectD(
    val left: Double,
    val top: Double,
    val right: Double,
    val bottom: Double
)

/** Helpers for map bounds. */
object MapRects {

    /** Area of [rect], as a map's coverage is kept: the box between its corners. */
    fun toBounds(rect: MapRectD): Geometry = GeometryFactory.getInstance().toEnvelope(arrayOf(
        Coordinate(rect.left, rect.bottom),
        Coordinate(rect.right, rect.top)))
}
