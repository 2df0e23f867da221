/*
 * Subclasses receive device locations from the fused location provider. startUpdates registers one
 * shared callback with a high-accuracy request and delivers results on the main looper. Each
 * result is optionally logged, and its last location is passed to onLocationChanged. stopUpdates
 * removes that same callback, so each start should be paired with a stop.
 */
package o

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import app.Logger4

abstract class FusedLocationTracker(
    ctx: Context
) {

    // fused location client
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx)

    // location request data
    private val locationRequest = LocationRequest.create().apply {
        // Values are in milliseconds: aim for about one update per second, and accept updates no
        // faster than every 500 ms.
        interval = 1000
        fastestInterval = 500
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    // tracking location callback
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val logger = LogCategories.location
            // The message is built only when the location category allows DEBUG, which avoids the
            // string work otherwise.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(logger, null),
                    "onLocationResult(${result.locations}), " +
                            "isMock: ${result.lastLocation?.isFromMockProvider}, " +
                            "bundle: ${BundleFormatter.format(result.lastLocation?.extras)}"
                )
            }
            // When several locations arrive in one batch, only the most recent is delivered; a
            // null lastLocation delivers nothing.
            result.lastLocation?.let {
                onLocationChanged(it)
            }
        }
    }

    fun startUpdates() {
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    /** Same as [startUpdates]. */
    fun startListening() = startUpdates()

    /** Same as [stopUpdates]. */
    fun stopListening() = stopUpdates()

    fun stopUpdates() {
        // Removal matches the callback object registered in startUpdates, so the same instance
        // must stay in use.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Callback for received location update.
     * @param location received location
     */
    abstract fun onLocationChanged(
        location: Location
    )
}
