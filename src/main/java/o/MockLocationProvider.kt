package o

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock

/**
 * Class for sending information about current location as mocking provider.
 */
class MockLocationProvider {

    /** Reference to LocationManager instance */
    private var locationManager: LocationManager? = null

    /** Flag to check if mock locations provider is allowed */
    private val allowed: Boolean

    /** Tracking provider to be used */
    private val provider: String

    /**
     * The non-null assertion throws if the location service is unavailable.
     */
    constructor() {
        // get location manager instance

        locationManager = AppContext.get().getSystemService(Context.LOCATION_SERVICE)!! as LocationManager
        // isMockAllowed() always returns false, so the test provider is never added, the warning
        // branch always runs and setLocation does nothing.
        allowed = isMockAllowed()
        provider = LocationManager.GPS_PROVIDER

        if (allowed) {
            // power requirement 0, accuracy 5
            locationManager?.addTestProvider(provider, false, false, false,
                    false, false, true, true,
                    0, 5)
            locationManager?.setTestProviderEnabled(provider, true)
        } else {
            MessageLog.log("T:Mock location most probably not allowed in developer options for " + AppInfo.appName())
        }
    }

    fun setLocation(trackPoint: Location2) {
        if (allowed) {
            locationManager?.setTestProviderLocation(provider, toLocation(trackPoint))
        }
    }

    fun release() {
        locationManager?.setTestProviderEnabled(provider, false)
        // Once this is null, a later release() or setLocation call does nothing.
        locationManager = null
    }

    private fun toLocation(trackPoint: Location2): Location {
        // setTestProviderLocation rejects incomplete locations, so a 10 m accuracy, the current
        // time and the elapsed realtime fill in any missing values.
        val l = LocationUtils.toAndroid(trackPoint)

        // fill additional data, if missing
        if (!l.hasAccuracy()) {
            l.accuracy = 10f
        }
        if (l.time == 0L) {
            l.time = System.currentTimeMillis()
        }
        if (l.elapsedRealtimeNanos == 0L) {
            l.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }

        return l
    }

    companion object {

        /**
         * Check if mock locations provider may be used; always `false`.
         */
        fun isEnabled(): Boolean {
            return false
        }

        /**
         * Check if mock locations are allowed; always `false`.
         */
        fun isMockAllowed(): Boolean {
            return false
        }
    }
}
