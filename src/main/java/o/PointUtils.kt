package o

object PointUtils {

/** Gives a point that another app sent without an ID one of its own. */
@JvmStatic
fun read(point: Track) {
    point.id = nextItemId.incrementAndGet()
}

/** A point made from another app's data is made ready to be imported: it gets its own ID. */
@JvmStatic
fun prepareForImport(point: Track) {
    if (point.id <= 0) {
        read(point)
    }
}

/** Sets [location] as the point's location. */
@JvmStatic
fun setLocation(point: Track, location: TrackPoint, keepName: Boolean, keepTime: Boolean) {
    point.trackPoint = location
}

/**
 * Coordinates are passed as x then y for each point.
 */
@JvmStatic
fun distance(a: Location2, b: Location2): Double = Geodesy.distance(a.x(), a.y(), b.x(), b.y())

/**
 * A null location is always reported as outside tolerance.
 */
@JvmStatic
fun isValid(location: Location2?): Boolean =
        location != null && JtsGeometryUtils.isValid(location.x(), location.y())

/** Distance from [a] to the android fix [b]. */
@JvmStatic
fun distance(a: Location2, b: android.location.Location): Double = distance(a, LocationUtils.toLocation2(b))

/** Text of the android fix for logs (see [LocationUtils.describe]). */
@JvmStatic
fun format(loc: android.location.Location?): String = LocationUtils.describe(loc)

/** `true` for a fix of the GPS provider (not a network or other one). */
@JvmStatic
fun isGpsLocation(loc: android.location.Location?): Boolean =
        loc?.provider == android.location.LocationManager.GPS_PROVIDER

/** Distance of [a] and [b] (as [distance]). */
@JvmStatic
fun distanceBetween(a: Location2, b: Location2): Double = distance(a, b)
}
