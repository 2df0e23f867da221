package o

/**
 * Checks and distances of locations that the point, track and guidance code shares.
 */
object GeoMath {

    /**
     * True for a location with finite coordinates inside the latitude and longitude ranges; a
     * null location is never valid.
     */
    @JvmStatic
    fun isValid(loc: Location2?): Boolean {
        if (loc == null) return false
        val lat = loc.lat
        val lon = loc.lon
        return !lat.isNaN() && !lon.isNaN() && lat >= -90.0 && lat <= 90.0 && lon >= -180.0 && lon <= 180.0
    }

    /**
     * True for a valid location that is not the unset position 0, 0.
     */
    @JvmStatic
    fun hasCoordinates(loc: Location2?): Boolean =
        isValid(loc) && !(loc!!.lat == 0.0 && loc.lon == 0.0)

    /** A time in milliseconds counts when it is after the epoch. */
    @JvmStatic
    fun isValidTime(time: Long): Boolean = time > 0L

    /** Distance in metres between two locations on the WGS84 ellipsoid. */
    @JvmStatic
    fun distance(from: Location2, to: Location2): Double = from.distanceTo(to).toDouble()

    /** This object, for callers that reach it as an instance. */
    val instance: GeoMath
        get() = this

    /**
     * Distance in metres from ([lat1], [lon1]) to ([lat2], [lon2]) into results[0] and the
     * initial bearing in degrees into results[1].
     */
    fun computeDistanceAndBearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double,
                                  results: DoubleArray) {
        val res = Location2(lat1, lon1).distanceAndBearingTo(Location2(lat2, lon2))
        results[0] = res[0].toDouble()
        results[1] = res[1].toDouble()
    }

    @JvmStatic
    fun distanceBetween(from: Location2, to: Location2): Double = distance(from, to)
}
