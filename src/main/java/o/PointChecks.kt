package o

/**
 * Checks and distances of the points of tracks and folders, as [GeoMath] computes them.
 */
object PointUtils {

    @JvmStatic
    fun isValid(loc: Location2?): Boolean = GeoMath.isValid(loc)

    @JvmStatic
    fun distance(from: Location2, to: Location2): Double = GeoMath.distance(from, to)

    /** Distance from [from] to the android fix [to]. */
    @JvmStatic
    fun distance(from: Location2, to: android.location.Location): Double =
        distance(from, LocationUtils.toLocation2(to))

    /** Text of the android fix for logs (see [LocationUtils.describe]). */
    @JvmStatic
    fun format(loc: android.location.Location?): String = LocationUtils.describe(loc)

    /** `true` for a fix of the GPS provider (not a network or other one). */
    @JvmStatic
    fun isGpsLocation(loc: android.location.Location?): Boolean =
        loc?.provider == android.location.LocationManager.GPS_PROVIDER

    /** Distance in metres between [from] and [to] (as [distance]). */
    @JvmStatic
    fun distanceBetween(from: Location2, to: Location2): Double = distance(from, to)
}
