package o

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

/**
 * Writes sensors to file
 */
object SensorRecorder {

    private val buffer = ArrayList<String>()
    private var currentFile: File? = null
    private var savedCount: Int = 0


    /**
     * LOC field order is fixed. The first two values keep 6 decimals and the rest keep 3.
     */
    fun logLocation(location: Location2, accuracy: Double) {
        if (!isEnabled) return
        log("LOC",
                location.getFullyDrawnReporter(),
                NumberUtils.IconCompatParcelizer(location.addOnPictureInPictureModeChangedListener(), 6),
                NumberUtils.IconCompatParcelizer(location.addOnContextAvailableListener(), 6),
                NumberUtils.IconCompatParcelizer(location.RemoteActionCompatParcelizer(), 3),
                NumberUtils.IconCompatParcelizer(accuracy, 3),
                NumberUtils.IconCompatParcelizer(location.IconCompatParcelizer(), 3),
                NumberUtils.IconCompatParcelizer(location.write(), 3),
                NumberUtils.IconCompatParcelizer(location.getViewModelStore(), 3)
        )
    }

    fun logPressure(f: Float) {
        if (!isEnabled) return
        log("SI_PR",
                NumberUtils.IconCompatParcelizer(f, 4)
        )
    }


    fun logRotation(d: Double, d1: Double, d2: Double) {
        if (!isEnabled) return
        log("SI_RO",
                NumberUtils.IconCompatParcelizer(d, 3),
                NumberUtils.IconCompatParcelizer(d1, 3),
                NumberUtils.IconCompatParcelizer(d2, 3)
        )
    }


    /**
     * Read on every call, so changing the preference takes effect at once.
     */
    val isEnabled: Boolean get() = HardwareButtonPrefs.recordSensors().getValue()


    private fun log(tag: String, vararg tokens: String) {
        if (!validateAttribute.`MediaBrowserCompat$CustomActionResultReceiver`(tag)) return
        if (tokens.isEmpty()) return
        val now = System.currentTimeMillis()
        // Each line is formatted time;millis;tag;tokens.
        val sb = StringBuilder(StringUtils2.IconCompatParcelizer.format(Date(now)))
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
        write(true)
    }

    private fun write(force: Boolean) {
        if (!isEnabled) return

        val size = buffer.size
        // Writes when forced and non-empty, past 1000 buffered lines, or when the file reaches
        // 200,000 records. For example, 199,500 saved plus 500 buffered is 200,000.
        if (size > 0 && force || size > 1000 || savedCount + size >= 200_000) {
            // Newlines are stripped so each record stays on one line.
            val str = buffer.joinToString("\n") { it.replace("\n", "").trim { it <= ' ' } }
            val bytes = str.toByteArray()
            val file = currentFile ?: createFile().also { currentFile = it }
            FileUtils2.RemoteActionCompatParcelizer(bytes, file, true)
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
        val dir = FileUtilsHolder.IconCompatParcelizer().`MediaBrowserCompat$ItemReceiver`()
        val file = File(dir, "data/sensors/" + StringUtils2.`MediaSessionCompat$QueueItem`.format(Date()) + ".data")

        val tz = TimeZone.getDefault()
        // Offset in hours: (3,600,000 + 3,600,000) ms / 3,600,000 gives 2.0. DST savings are
        // always added.
        val offset = (tz.rawOffset + tz.dstSavings) / 3.6e6
        val str = "SENSORS, VERSION 1.0, " + StringUtils2.read.format(Date()) + ", " + tz.displayName + " ( " + NumberUtils.IconCompatParcelizer(offset, 1) + "h )"
        val header = str.toByteArray()
        FileUtils2.RemoteActionCompatParcelizer(header, file)
        return file
    }

}
