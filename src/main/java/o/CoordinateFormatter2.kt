package o

/**
 * Coordinate system locations are written in by default.
 */
object CoordinateFormatter2 {

    /** The default format: latitude and longitude in degrees (projection 0). */
    fun getFormat(): CoordinateProjections.Projection = CoordinateProjections.getProjection(0)

    /** A latitude or longitude written as degrees ("49.5", "49:30:00", "49:30.0"). */
    fun parse(text: String): Double = android.location.Location.convert(text.trim())
}
