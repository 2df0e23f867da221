package o

/** Checks of a track's waypoints. */
object ProfileValidator {

    /** A waypoint with a real position (valid and not 0, 0). */
    @JvmStatic
    fun isValid(profile: ProfileRecord?): Boolean = profile != null && GeoMath.hasCoordinates(profile.location)
}
