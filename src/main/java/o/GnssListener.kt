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
    abstract fun register(locationManager: LocationManager)

    /**
     * Unregister this class from GNSS listening.
     *
     * @param locationManager location manager
     */
    abstract fun unregister(locationManager: LocationManager)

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
