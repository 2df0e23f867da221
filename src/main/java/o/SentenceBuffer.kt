/*
 * Holds recently received NMEA messages and merges their fix quality, dilution of precision and
 * accuracy into a location. add appends an item and then drops items older than five seconds.
 * drainTo prunes the same way and walks the remaining items oldest first, so later messages
 * overwrite values set by earlier ones. Items stay in the list until they expire, so one message
 * can feed several locations; all list access is synchronized on the list.
 */
package o

import java.util.concurrent.TimeUnit
import kotlin.math.sqrt
import o.NmeaMessageGGA as NmeaGgaSentence
import o.NmeaMessageGSA as GsaMessage
import o.NmeaMessageGST as GstMessage

class SentenceBuffer {
    /**
     * Kept in insertion order, which removeExpired relies on by pruning only from the front.
     */
    private val items = ArrayList<TimestampedItem>()

    fun add(item: TimestampedItem) {
        synchronized(items) { items.add(item) }
        removeExpired()
    }

    /** Same as [add]. */
    fun read(item: TimestampedItem) = add(item)

    /** Same as [drainTo]. */
    fun write(target: Location2) = drainTo(target)

    fun drainTo(target: Location2) {
        removeExpired()

        synchronized(items) {
            // Satellites are set only if some GSA had a non-empty SNR list; counts from all such
            // GSA items are summed, e.g. lists of 4 and 5 give 9.
            var foundGsa = false
            var usedSatellites = 0

            for (item in items) when (item) {
                is NmeaGgaSentence -> target.fixQuality = item.fixQuality().toShort()
                is GsaMessage -> {
                    if (!item.snrs().isEmpty()) {
                        usedSatellites += item.snrs().size()
                        foundGsa = true
                    }
                    if (NumberCheck.isValid(item.pdop())) target.dop = item.pdop()
                    if (NumberCheck.isValid(item.hdop())) target.dopH = item.hdop()
                    if (NumberCheck.isValid(item.vdop())) target.dopV = item.vdop()
                }
                is GstMessage -> {
                    if (NumberCheck.isValid(item.stdLat()) && NumberCheck.isValid(item.stdLon()))
                        // Horizontal accuracy combines the latitude and longitude deviations, e.g.
                        // 3 and 4 give 5.
                        target.accuracy = sqrt(item.stdLat() * item.stdLat() + item.stdLon() * item.stdLon())
                    if (NumberCheck.isValid(item.stdAlt()))
                        target.altitudeAccuracy = item.stdAlt()
                }
            }

            if (foundGsa) target.satellites = usedSatellites.toShort()
        }
    }

    private fun removeExpired() {
        synchronized(items) {
            val now = System.currentTimeMillis()
            val threshold = TimeUnit.SECONDS.toMillis(5)
            // Removes front items older than now minus 5000 ms and stops at the first newer one.
            while (items.firstOrNull()?.timestamp?.let { it < now - threshold } == true) items.removeAt(0)
        }
    }
}
