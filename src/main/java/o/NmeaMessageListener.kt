/*
 * Adapts OnNmeaMessageListener to NmeaListener; start registers the one stored listener, and stop
 * removes that same instance.
 */
package o

import android.location.LocationManager

abstract class NmeaMessageListener : NmeaListener {
    private val listener = android.location.OnNmeaMessageListener { message, timestamp ->
        onNmea(message, timestamp)
    }

    override fun start(manager: LocationManager) {
        manager.addNmeaListener(listener, null)
    }

    override fun stop(manager: LocationManager) {
        manager.removeNmeaListener(listener)
    }
}
