package o

/**
 * Helpers for the guidance shown on the main screen.
 */
object GuideUtils {

    /**
     * Bearing (degrees, 0 to 360) from the current location to [target]: from the GNSS fix when
     * [fromGps] and there is one, else from the last known location ([orCenter]: else from the
     * map's centre). NaN without a target or a place to measure from.
     */
    fun angleTo(target: Location2?, fromGps: Boolean, orCenter: Boolean): Double {
        target ?: return Double.NaN
        val tracker = LocationTracker.instance
        val from = (if (fromGps) tracker.gpsLocation() else null)
            ?: tracker.knownLocation()
            ?: (if (orCenter) AppCore.mapContent().center() else null)
            ?: return Double.NaN
        val bearing = from.bearingTo(target).toDouble()
        return if (bearing < 0.0) bearing + 360.0 else bearing
    }
}
