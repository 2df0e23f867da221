/*
 * Keeps one Satellite per PRN for a satellite system, filled from GSV messages. Each update writes
 * elevation, azimuth and a new SNR signal into the entry for each listed PRN, creating the entry
 * on first sight.
 */
package o

import java.util.Hashtable
import o.NmeaMessageGSV as GsvMessage

class SatelliteTracker(private val config: SnrTracker.SatelliteSystem) {

    private val satellites = Hashtable<Int, Satellite>()

    var awaitingFirstMessage = true

    fun update(message: GsvMessage, usedSatellites: IntArrayList?) {
        // The table is cleared only at the first message numbered 1 while awaitingFirstMessage is
        // true, so later cycles keep old entries.
        if (awaitingFirstMessage && message.messageNumber() == 1) {
            awaitingFirstMessage = false
            satellites.clear()
        }
        for (satInfo in message.satellites) {
            var sat = satellites[satInfo.prn]
            if (sat == null) {
                sat = Satellite(satInfo.prn, config)
                satellites[satInfo.prn] = sat
            }
            sat.elevation = satInfo.elevation
            sat.azimuth = satInfo.azimuth
            sat.addSignal(GnssSatellite.Signal(snr = satInfo.snr.toFloat()))
            if (usedSatellites != null) {
                sat.isUsedInFix = usedSatellites.contains(sat.prn)
            } else {
                // Without a used list, a satellite counts as in the fix once its max SNR exceeds
                // zero.
                sat.isUsedInFix = sat.maxSnr > 0.0f
            }
        }
    }

    /** Same as [trackedSatellites]. */
    fun satellites(): List<Satellite> = trackedSatellites()

    fun trackedSatellites(): List<Satellite> {
        return satellites.values.toList()
    }
}
