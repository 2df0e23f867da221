package o

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Export of one item to a file in the folder of the export's params.
 */
abstract class Exporter {

    /**
     * Write the item to a file in [params]' folder and return the file; [onProgress] gets the
     * progress in percent.
     */
    abstract fun export(params: ExportParams, onProgress: (Int) -> Unit): File

    /**
     * Export of a track to a GPX file.
     */
    class TrackGpx(private val track: Catalog2) : Exporter() {

        override fun export(params: ExportParams, onProgress: (Int) -> Unit): File {
            val dir = File(params.path).apply { mkdirs() }
            val name = track.name.ifBlank { "track_${track.id}" }
            val file = File(dir, name.replace(Regex("[\\\\/:*?\"<>|]"), "_") + ".gpx")
            val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
            val count = track.locations.size
            file.printWriter(Charsets.UTF_8).use { w ->
                w.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>")
                w.println("<gpx version=\"1.1\" creator=\"${XmlHelper.escape(AppContext.get().packageName)}\"" +
                        " xmlns=\"http://www.topografix.com/GPX/1/1\">")
                w.println("<trk>")
                w.println("\t<name>${XmlHelper.escape(track.name)}</name>")
                w.println("\t<trkseg>")
                track.locations.forEachIndexed { i, loc ->
                    // a break starts a new segment at its point
                    if (i > 0 && track.breaks.contains(i)) {
                        w.println("\t</trkseg>")
                        w.println("\t<trkseg>")
                    }
                    w.print("\t\t<trkpt lat=\"${loc.lat}\" lon=\"${loc.lon}\">")
                    if (loc.hasAltitude()) {
                        w.print("<ele>${loc.altitude}</ele>")
                    }
                    if (loc.time > 0L) {
                        w.print("<time>${time.format(Date(loc.time))}</time>")
                    }
                    w.println("</trkpt>")
                    onProgress((i + 1) * 100 / count)
                }
                w.println("\t</trkseg>")
                w.println("</trk>")
                w.println("</gpx>")
            }
            return file
        }
    }

    companion object {

        /** Exporter of [track] (GPX). */
        @JvmStatic
        fun create(track: Catalog2): Exporter = TrackGpx(track)
    }
}
