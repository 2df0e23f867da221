/*
 * Feeds Android GNSS satellite status into the app's satellite tracker. onGpsEnabled stores the
 * LocationManager and registers the inner status callback, and onGpsDisabled clears the manager
 * and unregisters that callback. On start and stop the callback sends snrTracker an empty list. On
 * each status change it builds a fresh list of Satellite objects from the reported entries and
 * passes it to snrTracker.update. The stored manager acts as a gate, so status changes are
 * processed only while GPS is enabled.
 */
package o

import android.location.GnssStatus
import android.location.LocationManager
import java.util.ArrayList
import app.Logger4

class GnssStatusListener(listener: GnssLocationListener) : GnssListener(listener) {

    /**
     * One instance is kept so that unregistering removes the same callback object that was
     * registered.
     */
    private val statusCallback = StatusCallback()

    /**
     * Null while GPS is disabled; onSatelliteStatusChanged skips all work when it is null.
     */
    private var locationManager: LocationManager? = null

    override fun onGpsEnabled(manager: LocationManager) {
        val logger = LogCategory.default
        // The message string is only built when the default category allows DEBUG output.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onGpsEnabled($manager)")
        }
        locationManager = manager
        manager.registerGnssStatusCallback(statusCallback)
    }

    override fun onGpsDisabled(manager: LocationManager) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onGpsDisabled($manager)")
        }
        // Cleared before unregistering, so a status change still delivered afterwards is dropped
        // by the null check.
        locationManager = null
        manager.unregisterGnssStatusCallback(statusCallback)
    }

    private inner class StatusCallback : GnssStatus.Callback() {

        override fun onStarted() {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "onStarted()")
            }

            // clear satellite status until we get any real data
            snrTracker.update(ArrayList())
        }

        override fun onStopped() {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "onStopped()")
            }

            // clean satellite status
            snrTracker.update(ArrayList())
        }

        override fun onSatelliteStatusChanged(status: GnssStatus) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "onSatelliteStatusChanged($status)")
            }

            // Without a stored manager the tracker keeps its last list, which onStopped normally
            // empties.
            if (locationManager != null) {
                var satellite: Satellite?
                val satellites = ArrayList<Satellite>()
                val satCount = status.satelliteCount
                for (i in 0 until satCount) {
                    // Each constellation except GPS shifts its svid into its own range so IDs
                    // don't collide, e.g. GLONASS svid 5 becomes 69 and Galileo svid 12 becomes
                    // 312; unlisted constellation types keep the raw svid and count as NAVSTAR.
                    var prn = status.getSvid(i)
                    val c: SnrTracker.SatelliteSystem
                    when (status.getConstellationType(i)) {
                        GnssStatus.CONSTELLATION_GPS -> c = SnrTracker.SatelliteSystem.NAVSTAR

                        GnssStatus.CONSTELLATION_GLONASS -> {
                            c = SnrTracker.SatelliteSystem.GLONASS
                            prn += 64
                        }

                        GnssStatus.CONSTELLATION_QZSS -> {
                            c = SnrTracker.SatelliteSystem.QZSS
                            prn += 192
                        }

                        GnssStatus.CONSTELLATION_BEIDOU -> {
                            c = SnrTracker.SatelliteSystem.BEIDOU
                            prn += 200
                        }

                        GnssStatus.CONSTELLATION_GALILEO -> {
                            c = SnrTracker.SatelliteSystem.GALILEO
                            prn += 300
                        }

                        GnssStatus.CONSTELLATION_IRNSS -> {
                            c = SnrTracker.SatelliteSystem.NAVIC
                            prn += 400
                        }

                        else -> c = SnrTracker.SatelliteSystem.NAVSTAR
                    }
                    // A repeated prn and constellation pair in the same status is merged into one
                    // Satellite instead of being listed twice.
                    satellite = satellites.firstOrNull { it.prn == prn && it.constellation == c }
                    if (satellite == null) {
                        satellite = Satellite(prn, c)
                        satellites.add(satellite)
                    }
                    // Position is overwritten by each merged entry, so the last one wins.
                    satellite.azimuth = status.getAzimuthDegrees(i)
                    satellite.elevation = status.getElevationDegrees(i)
                    // Once any merged entry is used in the fix, later entries cannot reset the
                    // flag to false.
                    if (!satellite.isUsedInFix) {
                        satellite.isUsedInFix = status.usedInFix(i)
                    }
                    val snr = status.getCn0DbHz(i)
                    // Frequency stays 0 when carrier support is off or the entry reports none.
                    var freq = 0f
                    if (GnssSupport.carrierEnabled) {
                        if (status.hasCarrierFrequencyHz(i)) {
                            freq = status.getCarrierFrequencyHz(i)
                        }
                    }
                    // The signal pairs that frequency with the entry's C/N0 in dB-Hz.
                    satellite.setSignal(GnssSatellite.Signal(freq, snr))
                }
                // inform rest of the system
                this@GnssStatusListener.snrTracker.update(satellites)
            }
        }
    }
}
