package o

import android.content.Context
import android.location.LocationManager

/**
 * State of the device's location sources, as the map popups ask it.
 */
object LocationState {

    /** @return `true` when the device's GPS provider is on */
    fun isGpsEnabled(): Boolean {
        val manager = ResourceUtils.context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
}
