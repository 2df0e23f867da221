package o

import android.content.Context

/**
 * Turns the device's GPS (the GNSS location source) on and off for the app's tasks and keys.
 */
object JobManager {

    /** Id of the active location source (the active GNSS system, 0 for none). */
    val activeSourceId: Collector.Registry
        get() = GpsSourceManager.activeGnssSystem

    /** True while the GNSS source (or a simulation) provides the locations. */
    @JvmStatic
    fun isGpsRunning(): Boolean = GpsSourceManager.isEnabled()

    /** Turns GPS on: the active GNSS source takes over. */
    @JvmStatic
    fun startGps(context: Context) {
        GpsSourceManager.setSourceGnss(context)
    }

    /** Turns GPS off: the default (non-GNSS) source takes over. */
    @JvmStatic
    fun stopGps(context: Context) {
        GpsSourceManager.setSource(context)
    }
}
