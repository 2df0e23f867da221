package o

import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Base of the XML data writers ([GpxWriter]): the writer of [target] in the export's charset, the
 * walk over a track's points (a segment from each break on) and the time forms of the file. The
 * caller adds waypoints ([addWaypoint]) and tracks ([writeTrack]) and ends with [close].
 */
abstract class XmlWriterBase(target: OutputTarget, systemName: String, isRoute: Boolean, supportAscii: Boolean) {

    private val out = PrintWriter(OutputStreamWriter(target.open(), EncodingSettings.getCharsetName()))

    /** Descriptions of points are written as the point's HTML description. */
    @JvmField
    protected var exportHtmlDescription = false

    protected fun writer(): PrintWriter = out

    protected abstract fun writeFooter()

    protected abstract fun writeWaypoint(waypoint: Track)

    protected abstract fun writeTrackBegin(trackName: String, description: String?, track: Track2)

    protected abstract fun writeSegmentStart(previousPoint: TrackPoint?)

    /** Writes the point [location]; [status] is its index in the track. */
    protected abstract fun writePoint(status: Int, location: TrackPoint)

    protected abstract fun writeSegmentEnd()

    protected abstract fun writeTrackEnd()

    /** Writes the point [waypoint]. */
    fun addWaypoint(waypoint: Track) = writeWaypoint(waypoint)

    /** Writes [track] named [name]: its points, a new segment at each of its breaks. */
    open fun writeTrack(name: String, description: String?, track: Track2) {
        writeTrackBegin(name, description, track)
        var previous: TrackPoint? = null
        track.locations.forEachIndexed { i, loc ->
            if (i == 0 || track.breaks.contains(i)) {
                if (i > 0) writeSegmentEnd()
                writeSegmentStart(previous)
            }
            val point = loc as? TrackPoint ?: TrackPoint(loc)
            writePoint(i, point)
            previous = point
        }
        if (track.locations.isNotEmpty()) writeSegmentEnd()
        writeTrackEnd()
    }

    /** Ends the document and closes the output. */
    fun close() {
        writeFooter()
        out.close()
    }

    /** [time] as an XML date-time in UTC, to the second. */
    protected fun formatTime(time: Long): String = utc("yyyy-MM-dd'T'HH:mm:ss'Z'").format(Date(time))

    /** [time] as an XML date-time of its day (UTC). */
    protected fun formatDate(time: Long): String = utc("yyyy-MM-dd'T'00:00:00'Z'").format(Date(time))

    /** [href] trimmed, with "http://" before an address that names no scheme; empty for none. */
    protected fun normalizeLink(href: String?): String {
        val link = href?.trim() ?: return ""
        return if (link.isEmpty() || link.contains("://") || link.startsWith("mailto:")) link else "http://$link"
    }

    private fun utc(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
