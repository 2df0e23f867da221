package o

/**
 * Coordinate system locations are written in by default.
 */
object CoordinateFormatter2 {

    /** The default format: latitude and longitude in degrees (projection 0). */
    fun getFormat(): CoordinateProjections.Projection = CoordinateProjections.getProjection(0)
}
