package o

/**
 * Coordinate system locations are written in by default.
 */
object CoordinateFormatter2 {

    /** The default format: latitude and longitude in degrees (projection 0). */
    fun getFormat(): CoordinateProjections.Projection = CoordinateProjections.getProjection(0)

    /** This formatter, under the name the coordinates editor uses. */
    @JvmField
    val DEFAULT = this

    /** Latitude in degrees with its hemisphere ("N 49.50000°"). */
    fun formatLatitude(latitude: Double): String = CoordinateFormatter.DEGREES.formatValue(latitude, 500)

    /** Longitude in degrees with its hemisphere ("E 014.50000°"). */
    fun formatLongitude(longitude: Double): String = CoordinateFormatter.DEGREES.formatValueFixed(longitude, 500)

    /**
     * A latitude or longitude written as degrees ("49.5", "49:30:00", "49:30.0"), or as parts split
     * by spaces or degree, minute and second marks, led by a hemisphere letter ("S 49 30 45.0",
     * "E 14° 25.5'"); S and W make it negative.
     */
    fun parse(text: String): Double {
        var t = text.trim()
        var sign = 1.0
        if (t.isNotEmpty() && t[0].uppercaseChar() in "NSEW") {
            if (t[0].uppercaseChar() in "SW") sign = -1.0
            t = t.substring(1)
        }
        t = t.replace('\u00b0', ' ').replace('\'', ' ').replace('"', ' ').trim()
        return sign * android.location.Location.convert(t.split(Regex("\\s+")).joinToString(":"))
    }
}
