/*
 * Adapts the deprecated GpsStatus.NmeaListener to NmeaListener. It swaps the platform's
 * (timestamp, message) argument order into onNmea(message, timestamp), and start and stop use one
 * stored instance.
 */
package o

import android.location.LocationManager

@Suppress("DEPRECATION")
abstract class LegacyNmeaListener : NmeaListener {
    private val listener = android.location.GpsStatus.NmeaListener { timestamp, nmea ->
        onNmea(nmea, timestamp)
    }

    override fun start(manager: LocationManager) {
        manager.addNmeaListener(listener)
    }

    override fun stop(manager: LocationManager) {
        manager.removeNmeaListener(listener)
    }
}
