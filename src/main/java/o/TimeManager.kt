package o

import android.location.Location

/**
 * Difference between the time of the GNSS fixes and the device's clock, kept from the last GPS
 * fix so that times can be given in the satellites' time.
 */
class TimeManager private constructor() {

    /** Milliseconds the GNSS time is ahead of the device's clock (0 before any fix). */
    @Volatile
    var offsetMillis = 0L
        private set

    /** Takes the difference from the time of the GPS fix [loc]. */
    fun sync(loc: Location) {
        offsetMillis = loc.time - System.currentTimeMillis()
    }

    companion object {
        private val instance = TimeManager()

        @JvmStatic
        fun getInstance(): TimeManager = instance
    }
}
