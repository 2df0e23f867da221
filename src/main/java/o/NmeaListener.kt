/*
 * Defines a source of NMEA sentences that registers with a LocationManager on start and
 * unregisters on stop. Each sentence is delivered to onNmea together with its timestamp.
 */
package o

import android.location.LocationManager

interface NmeaListener {
    fun start(manager: LocationManager)
    fun stop(manager: LocationManager)
    fun onNmea(nmea: String, timestamp: Long)

    companion object {
        // Uses the OnNmeaMessageListener-based implementation where available, else the legacy one.
        fun create(listener: (String, Long) -> Unit): NmeaListener =
            if (SdkFeatures.hasNmeaMessageListener) {
                // Both branches forward to the same lambda, so callers get one callback shape
                // whichever platform API sits underneath.
                object : NmeaMessageListener() {
                    override fun onNmea(nmea: String, timestamp: Long) = listener(nmea, timestamp)
                }
            } else {
                @Suppress("DEPRECATION")
                object : LegacyNmeaListener() {
                    override fun onNmea(nmea: String, timestamp: Long) = listener(nmea, timestamp)
                }
            }
    }
}
