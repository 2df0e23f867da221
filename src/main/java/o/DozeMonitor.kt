package o

import android.content.Context
import android.os.PowerManager

/**
 * State of the device's power saving (doze), for the logs of the location sources.
 */
object DozeMonitor {

    /** `idle` while the device dozes, `active` otherwise (`unknown` without a power service). */
    fun state(): String {
        val power = AppState.context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            ?: return "unknown"
        return if (power.isDeviceIdleMode) "idle" else "active"
    }
}
