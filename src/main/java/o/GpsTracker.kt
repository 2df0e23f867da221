/*
 * Tracks location through a single update source and labels each fix as GPS or network before
 * writing it as a track point. A fix is labeled GPS only when GPS is enabled and both it and the
 * previous fix carry altitude. Anything else, including the very first fix, is labeled network.
 * Start and stop just forward to the handler, with onStopped called right after stopListening
 * returns, and no broadcast receivers are used.
 */
package o

import android.content.Context
import android.location.Location
import o.GpsTrackerBase as BaseLocationTracker
import o.GnssLocationTracker as TrackerConfig
import o.FusedLocationTracker as LocationUpdateSource
import android.location.LocationManager

class GpsTracker(context: Context, config: TrackerConfig) : BaseLocationTracker(context, config) {
    override fun startTracking() {
        locationHandler.startListening()
    }

    override fun stopTracking(onStopped: () -> Unit) {
        locationHandler.stopListening()
        onStopped()
    }

    override fun registerReceivers() {
        // Not in use
    }

    override fun unregisterReceivers() {
        // Not in use
    }

    private val locationHandler = LocationHandler(context)

    private inner class LocationHandler(context: Context) : LocationUpdateSource(context) {
        // Previous fix, kept only to compare altitude presence; null until the first fix.
        private var lastLocation: Location? = null

        override fun onLocationChanged(location: Location) {
            if (AppLogger.instance.isDebugEnabled) {
                AppLogger.instance.debug(
                    message = "handleNewLocation($location), bundle: ${BundleFormatter.instance.format(location.extras)}, " +
                            "gpsE: ${this@GpsTracker.isGpsEnabled}, networkE: ${this@GpsTracker.isNetworkEnabled}"
                )
            }
            if (isGpsLocation(location)) {
                location.provider = LocationManager.GPS_PROVIDER
            } else {
                location.provider = LocationManager.NETWORK_PROVIDER
            }
            this@GpsTracker.write(toTrackPoint(location))
            // Stored after writing, so the next fix is compared against this one.
            lastLocation = location
        }

        private fun isGpsLocation(location: Location): Boolean {
            if (!this@GpsTracker.isGpsEnabled) {
                return false
            }
            lastLocation?.let { inner ->
                if (inner.hasAltitude()) {
                    return location.hasAltitude()
                }
            }
            return false
        }
    }
}
