package o

import kotlin.math.abs

/**
 * Tells whether two locations stand for the same place, as the map selection does to refuse a
 * point placed again on the one before it.
 */
object LocationFilter {

    // largest difference of latitude or of longitude (degrees, about a centimetre) of one place
    private const val SAME_PLACE_DEGREES = 1.0E-7

    /**
     * `true` when [first] and [second] lie at the same place; `false` when either is missing.
     */
    /** This filter, for callers that reach it as an instance. */
    val instance: LocationFilter
        get() = this

    /**
     * `true` when [first] and [second] lie at the same place; two missing locations are the same
     * when [missingSame].
     */
    fun isSame(first: Location2?, second: Location2?, missingSame: Boolean): Boolean =
        if (first == null && second == null) missingSame else isSameLocation(first, second)

    fun isSameLocation(first: Location2?, second: Location2?): Boolean {
        if (first == null || second == null) {
            return false
        }
        return abs(first.lat - second.lat) < SAME_PLACE_DEGREES
                && abs(first.lon - second.lon) < SAME_PLACE_DEGREES
    }

    /**
     * `true` when [loc] can serve as the user's place (a distance to it is shown): it has valid
     * coordinates and was received (its time is set).
     */
    @JvmStatic
    fun isUsable(loc: Location2?): Boolean = loc != null && GeoMath.isValid(loc) && loc.time > 0L
}
