package o

import app.Logger4
import com.dradenia.locus.core.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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

        /**
         * Record the received NMEA sentences [nmea] when the NMEA recording setting asks for it
         * (always, or while a track is recorded): appended to the day's file in the NMEA folder.
         */
        @JvmStatic
        fun read(nmea: String) {
            val mode = AppSettings.get("KEY_S_GPS_RECORD_NMEA", "0").trim().toIntOrNull() ?: 0
            val record = mode == ResourceUtils.getInteger(R.integer.VALUE_GPS_RECORD_NMEA_ALWAYS)
                    || (mode == ResourceUtils.getInteger(R.integer.VALUE_GPS_RECORD_NMEA_AS_TRACK_RECORD)
                    && TrackRecording.enabled)
            if (!record) {
                return
            }
            try {
                val name = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()) + ".nmea"
                File(AppDirs.getDirCache(AppDirs.CacheDir.NMEA), name).appendText(nmea.trim() + "\r\n")
            } catch (e: Exception) {
                Logger4.w(e, "read(), NMEA not recorded")
            }
        }
    }
}
