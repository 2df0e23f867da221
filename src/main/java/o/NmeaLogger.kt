package o

/**
 * Altitude correction read from the GNSS receiver's NMEA sentences (GGA). The NMEA parser logs
 * each valid value; the altitude calculator uses the last one when the altitude source is NMEA.
 */
class NmeaLogger private constructor() {

    @Volatile
    private var lastAltitude = 0.0

    @Volatile
    private var enabled = true

    /** Store the last value received from NMEA (while enabled). */
    fun log(value: Double) {
        if (enabled) {
            lastAltitude = value
        }
    }

    /** Whether values received from NMEA are stored. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** The last value received from NMEA, 0 while none came. */
    fun altitude(): Double = lastAltitude

    companion object {
        @JvmStatic
        val instance = NmeaLogger()
    }
}
