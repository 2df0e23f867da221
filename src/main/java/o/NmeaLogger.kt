package o

/**
 * Altitude correction read from the GNSS receiver's NMEA sentences (GGA). The NMEA parser logs
 * each valid value; the altitude calculator uses the last one when the altitude source is NMEA.
 */
class NmeaLogger private constructor() {

    @Volatile
    private var lastAltitude = 0.0

    /** Store the last value received from NMEA. */
    fun log(value: Double) {
        lastAltitude = value
    }

    /** The last value received from NMEA, 0 while none came. */
    fun altitude(): Double = lastAltitude

    companion object {
        @JvmStatic
        val instance = NmeaLogger()
    }
}
