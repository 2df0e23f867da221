package o

import android.location.LocationManager

/**
 * Base class for listening to GNSS events.
 *
 * @param locationListener link to [GnssLocationListener] as main GNSS event handler
 */
abstract class GnssListener(

    /**
     * Location and GNSS status events listener.
     */
    val locationListener: GnssLocationListener
) {
    /**
     * Register this class as GNSS listener.
     *
     * @param locationManager location manager
     */
    open fun register(locationManager: LocationManager) = onGpsEnabled(locationManager)

    /**
     * Unregister this class from GNSS listening.
     *
     * @param locationManager location manager
     */
    open fun unregister(locationManager: LocationManager) = onGpsDisabled(locationManager)

    /** The GPS turned on: start listening on [manager] (what [register] does). */
    protected open fun onGpsEnabled(manager: LocationManager) {
    }

    /** The GPS turned off: stop listening on [manager] (what [unregister] does). */
    protected open fun onGpsDisabled(manager: LocationManager) {
    }

    /** Receiver of the satellites seen (the location listener). */
    val snrTracker: GnssLocationListener
        get() = locationListener

    companion object {

        /**
         * Get a new instance of GNSS listener, according to current API level.
         *
         * @param listener main listener for GNSS events
         */
        fun create(listener: GnssLocationListener): GnssListener {
            // Both implementations wrap the same listener, so callers depend only on
            // register/unregister.
            return if (ApiLevel.supportsStatusCallback) {
                GnssStatusListener(listener)
            } else {
                LegacyGnssListener(listener)
            }
        }
    }
}
