package app

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager

/**
 * Location updates requested by the application.
 */
object LocationService {

    // listeners registered for updates
    private val listeners = ArrayList<LocationListener>()

    /**
     * Request updates from given provider for the listener.
     */
    @Synchronized
    @Suppress("MissingPermission")
    fun start(context: Context, provider: String, minTimeMs: Long, listener: LocationListener) {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        lm.requestLocationUpdates(provider, minTimeMs, 0f, listener)
        listeners.add(listener)
    }

    /**
     * Stop all location updates requested by the application.
     */
    @Synchronized
    fun stop(context: Context) {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        listeners.forEach { lm.removeUpdates(it) }
        listeners.clear()
    }
}
