package o

/** Checks of locations. */
object LocationUtils {

    /**
     * `true` when [loc] is a location with usable coordinates (see [GeoMath.isValid]).
     */
    @JvmStatic
    fun isValid(loc: Location2?): Boolean = GeoMath.isValid(loc)

    /** Location of a geographic point: x is the longitude, y the latitude. */
    @JvmStatic
    fun toLocation(point: Geometry2.Point): Location2 = Location2(point.y, point.x)

    /** `true` when the android [loc] has usable coordinates, as [isValid] for a Location2. */
    @JvmStatic
    fun isValid(loc: android.location.Location?): Boolean = loc != null && isValid(toLocation2(loc))

    /**
     * The android location as a Location2: provider, time, coordinates and the optional altitude,
     * accuracy, speed and bearing it has.
     */
    @JvmStatic
    fun toLocation2(loc: android.location.Location): Location2 = Location2().also {
        it.provider = loc.provider ?: ""
        it.time = loc.time
        it.lat = loc.latitude
        it.lon = loc.longitude
        if (loc.hasAltitude()) it.altitude = loc.altitude
        if (loc.hasAccuracy()) it.accuracy = loc.accuracy
        if (loc.hasSpeed()) it.speed = loc.speed
        if (loc.hasBearing()) it.bearing = loc.bearing
    }

    /** Same as [toLocation2]. */
    @JvmStatic
    fun fromAndroid(loc: android.location.Location): Location2 = toLocation2(loc)

    /**
     * The location as an android Location: provider, time, coordinates and the optional altitude,
     * accuracy, speed and bearing it has (the other way of [toLocation2]).
     */
    @JvmStatic
    fun toAndroid(loc: Location2): android.location.Location =
        android.location.Location(loc.provider).also {
            it.time = loc.time
            it.latitude = loc.lat
            it.longitude = loc.lon
            if (loc.hasAltitude()) it.altitude = loc.altitude
            if (loc.hasAccuracy()) it.accuracy = loc.accuracy
            if (loc.hasSpeed()) it.speed = loc.speed
            if (loc.hasBearing()) it.bearing = loc.bearing
        }

    /**
     * `true` for a location with usable coordinates that a location source delivered: it has a
     * provider and a time (a position restored from the settings has neither provider nor fix).
     */
    @JvmStatic
    fun isValidFix(loc: Location2?): Boolean =
        GeoMath.hasCoordinates(loc) && loc!!.provider.isNotEmpty() && GeoMath.isValidTime(loc.time)

    /** `true` for a location of a fix now: a source delivered it (see [isValidFix]). */
    @JvmStatic
    fun isInside(loc: Location2?): Boolean = isValidFix(loc)

    /** `true` for a usable location that is no fix (the last known or restored one). */
    @JvmStatic
    fun isOutside(loc: Location2?): Boolean = isUsable(loc) && !isValidFix(loc)

    /** `true` for a location whose coordinates can be used, fix or not (not the unset 0, 0). */
    @JvmStatic
    fun isUsable(loc: Location2?): Boolean = GeoMath.hasCoordinates(loc)

    /** `true` for a usable location with a time. */
    @JvmStatic
    fun isSane(loc: Location2?): Boolean = isUsable(loc) && GeoMath.isValidTime(loc!!.time)

    /** Milliseconds since the location's time. */
    @JvmStatic
    fun ageMillis(loc: Location2): Long = System.currentTimeMillis() - loc.time

    /** Short text of the location for logs: provider, coordinates, time and accuracy. */
    @JvmStatic
    fun toLogString(loc: Location2?): String = if (loc == null) "null" else
        "Location2[" + loc.provider + ", " + loc.lat + ", " + loc.lon + ", time: " + loc.time +
                (if (loc.hasAccuracy()) ", acc: " + loc.accuracy else "") + "]"

    /** Same as [toLogString]. */
    @JvmStatic
    fun describe(loc: Location2?): String = toLogString(loc)

    /** Coordinates of [loc] as the screens show them, on one line (see [CoordinatesFormatter]). */
    @JvmStatic
    fun format(loc: Location2): CharSequence = CoordinatesFormatter.format(loc.lat, loc.lon, false) ?: ""

    /** [toLogString] of the android location. */
    @JvmStatic
    fun describe(loc: android.location.Location?): String =
        if (loc == null) "null" else toLogString(toLocation2(loc))

    /** Distance between [from] and [to] in metres. */
    @JvmStatic
    fun getDistance(from: Location2, to: Location2): Double = GeoMath.distance(from, to)

    /**
     * `true` for a fix (see [isValidFix]) accurate enough to guide by: its accuracy, when known,
     * is within [ACCURATE_LIMIT] metres.
     */
    @JvmStatic
    fun isAccurate(loc: Location2?): Boolean =
        isValidFix(loc) && (!loc!!.hasAccuracy() || loc.accuracy <= ACCURATE_LIMIT)

    /** Accuracy (m) of a fix accurate enough to guide by. */
    const val ACCURATE_LIMIT = 50f
}
