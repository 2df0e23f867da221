package o

import android.content.Context
import java.io.File

/**
 * Reader of a recorded NMEA file (a sentence a line): the positions of its GGA sentences.
 */
class NmeaFileReader(val file: File) : NmeaReader(false) {

    private val fixes = ArrayList<NmeaMessageGGA>()

    init {
        register("GGA", GgaSentenceParser())
    }

    override fun write(message: TimestampedItem?) {
        (message as? NmeaMessageGGA)?.let { fixes.add(it) }
    }

    /** The positions of the file's GGA sentences with a fix, in their order. */
    fun readFixes(): List<Location2> {
        fixes.clear()
        file.forEachLine { line -> read(line.trim()) }
        return fixes.filter { it.fixQuality() > 0 }.map { gga ->
            Location2(gga.latitude, gga.longitude).also {
                it.altitude = gga.altitude
                it.fixQuality = gga.fixQuality().toShort()
            }
        }
    }
}

/**
 * Location source that replays a recorded NMEA file: one position of its GGA sentences a second,
 * until the file ends or the source is stopped.
 */
class NmeaLocationSource(private val reader: NmeaFileReader) : GnssLocationListener() {

    // The replay runs only while it is the thread stored here; stop() clears it
    @Volatile
    private var thread: Thread? = null

    override val sourceMode: GnssSourceMode = GnssSourceMode.SIMULATION

    override fun onStart(context: Context): Boolean {
        Thread { replay() }.also {
            thread = it
            it.start()
        }
        return true
    }

    private fun replay() {
        try {
            for (fix in reader.readFixes()) {
                if (Thread.currentThread() != thread) {
                    return
                }
                updateFixState(fixed = true, updateTimer = false)
                fix.provider = "gps"
                fix.time = System.currentTimeMillis()
                emit(fix)
                Thread.sleep(1000)
            }
        } catch (e: InterruptedException) {
            // stopped
        } catch (e: Exception) {
            ErrorReporter.report(e, "replay(${reader.file})")
        }
    }

    override fun onStop() {
        thread = null
    }
}
