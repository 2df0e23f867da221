package o

/**
 * Movement of the location, as the map's overlays read it (the time circles' radii, the arrival
 * times of a route's labels): speeds in metres per second from the location tracker.
 */
object LocationProvider {

    /**
     * Metres the location moves in a second now (its speed); the time circles multiply it by
     * their seconds and by the map's pixels per metre. 0 without a moving location.
     */
    @JvmStatic
    fun metersPerPixel(): Double = currentSpeed()

    /**
     * Speed of the location (m/s) over the last [count] locations; the tracker keeps the last one
     * only, so its speed. 0 without a moving location.
     */
    @JvmStatic
    fun averageSpeed(count: Int): Double = currentSpeed()

    private fun currentSpeed(): Double {
        val location = LocationTracker.instance.lastLocationOrNull() ?: return 0.0
        return if (location.hasSpeed()) location.speed().toDouble() else 0.0
    }

    /** Last location the tracker received (a copy). */
    @JvmStatic
    fun getLastLocation(): Location2 = LocationTracker.instance.getLastLocation()

    /** Current location of the tracker; [newInstance] gives a copy. */
    @JvmStatic
    fun getCurrentLocation(newInstance: Boolean): Location2 = LocationTracker.instance.lastLocation(newInstance)

    /** The last location as a track point, null without a location. */
    @JvmStatic
    fun getLocation(): TrackPoint? = LocationTracker.instance.getLastPoint()

    /** Last usable location of the tracker (a copy), null without one. */
    @JvmStatic
    fun lastLocation(): Location2? = LocationTracker.instance.validLocation()

    /** The current valid location ([lastLocation]), null without one. */
    fun current(): Location2? = lastLocation()
}
