package o

import android.location.Location
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Writes sensors to file
 */
object SensorRecorder {

    private val buffer = ArrayList<String>()
    private var currentFile: File? = null
    private var savedCount: Int = 0

    /** Same object, under the name the sensor callers use. */
    @JvmStatic
    val instance: SensorRecorder
        get() = this

    // time of a record, name of a data file and time in its header
    private val recordTime = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
    private val fileTime = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
    private val headerTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /** Nothing to prepare: the recorder starts its file on the first record. */
    @JvmStatic
    fun init() {
    }

    /** True while sensor data are recorded (the setting is on). */
    @JvmStatic
    fun isActive(): Boolean = isEnabled

    /** Record a GPS location with the altitude offset computed for it. */
    @JvmStatic
    fun updateAltitude(location: Location, altitude: Double) {
        logLocation(LocationUtils.toLocation2(location), altitude)
    }

    /** Record orientation angles (degrees). */
    fun recordOrientation(heading: Double, pitch: Double, roll: Double) = logRotation(heading, pitch, roll)

    /** Record a pressure value (mBar). */
    fun recordPressure(value: Float) = logPressure(value)

    /** [value] with [decimals] decimals, always with a dot. */
    private fun fixed(value: Number, decimals: Int): String = String.format(Locale.US, "%.${decimals}f", value.toDouble())


    /**
     * LOC field order is fixed. The first two values keep 6 decimals and the rest keep 3.
     */
    fun logLocation(location: Location2, accuracy: Double) {
        if (!isEnabled) return
        log("LOC",
                location.tag,
                fixed(location.lat, 6),
                fixed(location.lon, 6),
                fixed(location.altitude, 3),
                fixed(accuracy, 3),
                fixed(location.speed, 3),
                fixed(location.bearing, 3),
                fixed(location.accuracy, 3)
        )
    }

    fun logPressure(pressure: Float) {
        if (!isEnabled) return
        log("SI_PR",
                fixed(pressure, 4)
        )
    }


    fun logRotation(heading: Double, pitch: Double, roll: Double) {
        if (!isEnabled) return
        log("SI_RO",
                fixed(heading, 3),
                fixed(pitch, 3),
                fixed(roll, 3)
        )
    }


    /**
     * Read on every call, so changing the preference takes effect at once.
     */
    val isEnabled: Boolean get() = HardwareButtonPrefs.recordSensors.value


    private fun log(tag: String, vararg tokens: String) {
        if (tag.isEmpty()) return
        if (tokens.isEmpty()) return
        val now = System.currentTimeMillis()
        // Each line is formatted time;millis;tag;tokens.
        val sb = StringBuilder(synchronized("SensorsRecorder") { recordTime.format(Date(now)) })
        sb.append(";").append(now)
        sb.append(";").append(tag)

        for (token in tokens) sb.append(";").append(token)

        // The lock is a constant string, so every log call shares the same monitor.
        synchronized("SensorsRecorder") {
            buffer.add(sb.toString())
            write(false)
        }
    }

    @JvmStatic
    fun flush() {
        synchronized("SensorsRecorder") {
            write(true)
        }
    }

    private fun write(force: Boolean) {
        if (!isEnabled) return

        val size = buffer.size
        // Writes when forced and non-empty, past 1000 buffered lines, or when the file reaches
        // 200,000 records. For example, 199,500 saved plus 500 buffered is 200,000.
        if (size > 0 && force || size > 1000 || savedCount + size >= 200_000) {
            // Newlines are stripped so each record stays on one line; each batch starts a new
            // line after the header or the batch before.
            val lines = buffer.joinToString("\n", prefix = "\n") { it.replace("\n", "").trim { it <= ' ' } }
            val bytes = lines.toByteArray()
            val file = currentFile ?: createFile().also { currentFile = it }
            FileUtils2.saveBytes(bytes, file, true)
            buffer.clear()
            savedCount += size
        }

        // start a new file once enough records were written
        if (savedCount + size >= 200_000) {
            // Uses the size from before the buffer was cleared, so the next record opens a new
            // file.
            currentFile = null
            savedCount = 0
        }
    }

    private fun createFile(): File {
        val dir = AppStorage.getRootDir()
        val file = File(dir, "data/sensors/" + fileTime.format(Date()) + ".data")

        val tz = TimeZone.getDefault()
        // Offset in hours: (3,600,000 + 3,600,000) ms / 3,600,000 gives 2.0. DST savings are
        // always added.
        val offset = (tz.rawOffset + tz.dstSavings) / 3.6e6
        val headerLine = "SENSORS, VERSION 1.0, " + headerTime.format(Date()) + ", " + tz.displayName + " ( " + fixed(offset, 1) + "h )"
        val header = headerLine.toByteArray()
        FileUtils2.saveBytes(header, file)
        return file
    }

}
