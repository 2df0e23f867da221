package o

/**
 * Coordinates as the screens show them: latitude and longitude in the degrees format of the
 * settings.
 */
object CoordinatesFormatter {

    /**
     * Text of the coordinates [latitude], [longitude]: with [highlight] as HTML markup, the
     * longitude on a line of its own; else plain, both on one line. Empty for coordinates out of
     * range.
     */
    @JvmStatic
    fun format(latitude: Double, longitude: Double, highlight: Boolean): CharSequence? {
        if (latitude.isNaN() || longitude.isNaN() || latitude < -90.0 || latitude > 90.0
                || longitude < -180.0 || longitude > 180.0) {
            return ""
        }
        val lat = DisplayFormatter.latitude().format(latitude, highlight)
        val lon = DisplayFormatter.longitude().format(longitude, highlight)
        return if (highlight) "$lat<br />$lon" else "$lat, $lon"
    }
}
