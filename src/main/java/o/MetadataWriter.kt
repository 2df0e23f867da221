/*
 * Collects the current time and, if a location is known, its time, altitude and accuracy, then
 * passes them to ScoreWriter.
 */
package o

import java.io.File

internal object MetadataWriter {

    fun write(destination: File) {
        val attributes = FileAttributes().apply {
            write(System.currentTimeMillis())
            LocationTracker.lastKnown()?.let {
                write(it.time)
                writeAltitude(it.altitude)
                writeAccuracy(it.accuracy)
            }
        }
        ScoreWriter.write(destination, attributes)
    }
}
