package o

import o.AppInfo
import java.io.File

/**
 * Writes the tracks of a [job] to files of the type chosen in [params] (GPX or KML), one file
 * each (the points of a points folder all to one file), in the folder of [params] (the app's export folder when none is chosen).
 */
class DataExporter(private val job: ExportJob, private val params: ExportParams) {

    /** Listener of one export. */
    abstract class Listener {

        /** Screen that shows the export. */
        abstract fun activity(): CustomActivity

        /** Progress in percent. */
        abstract fun onProgress(value: Int)

        /** The export ended with [result]; [notify] asks to close the screen. */
        abstract fun onFinished(result: ErrorResult, notify: Boolean)
    }

    /** Paths of the written files. */
    val results: MutableList<String> = ArrayList()

    /** Runs the export on the caller's thread; [listener] gets the result before this returns. */
    fun export(listener: Listener) {
        val def = params.item()
        val dir = if (params.path.isNotEmpty()) File(params.path) else defaultDir()
        val out = ExportParams(ExportParams.MODE_DIR, dir.path)
        val result = try {
            val ids = job.items()
            if (job.type() == 1) {
                // the points of a folder: one file named as the job
                val db = DatabaseProvider.getDatabase()
                val points = ids.map { RecordStore.get(db, it) as? ProfileRecord ?: throw IllegalStateException("point $it not found") }
                val name = job.name().toString().ifBlank { "points" }
                val exporter = if (def.extension == "kml") PointsKml(name, points) else Gpx(name, emptyList(), points)
                results.add(exporter.export(out) { listener.onProgress(it) }.absolutePath)
            } else ids.forEachIndexed { i, id ->
                val track = TrackUtils.getTrack(id) ?: throw IllegalStateException("track $id not found")
                // one track takes the name typed on the screen
                if (job.type() == 2 && job.name().isNotBlank()) {
                    track.name = job.name().toString()
                }
                val exporter = if (def.extension == "kml") TrackKml(track) else Exporter.create(track)
                val file = exporter.export(out) { listener.onProgress((i * 100 + it) / ids.size) }
                results.add(file.absolutePath)
            }
            ErrorResult.success()
        } catch (e: Exception) {
            app.Logger4.e(e, "DataExporter", "export($job, $params)")
            ErrorResult.create(20011, e.message ?: "", e)
        }
        listener.onFinished(result, result.isSuccess)
    }

    // export folder of the app
    private fun defaultDir(): File = FolderPaths.dirOf(PrefsRegistry.dirExport)

    /**
     * Export of a track to a KML file: one placemark, its name and its points as a line string.
     */
    class TrackKml(private val track: TrackRecord) : Exporter() {

        override fun export(params: ExportParams, onProgress: (Int) -> Unit): File {
            val dir = File(params.path).apply { mkdirs() }
            val name = track.name.ifBlank { "track_${track.id}" }
            val file = File(dir, name.replace(Regex("[\\\\/:*?\"<>|]"), "_") + ".kml")
            val count = track.locations.size
            file.printWriter(Charsets.UTF_8).use { w ->
                w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                w.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\">")
                w.println("<Document>")
                w.println("\t<Placemark>")
                w.println("\t\t<name>${XmlHelper.escape(track.name)}</name>")
                w.println("\t\t<LineString>")
                w.print("\t\t\t<coordinates>")
                track.locations.forEachIndexed { i, loc ->
                    if (i > 0) w.print(" ")
                    w.print("${loc.lon},${loc.lat}")
                    if (loc.hasAltitude()) w.print(",${loc.altitude}")
                    onProgress((i + 1) * 100 / count)
                }
                w.println("</coordinates>")
                w.println("\t\t</LineString>")
                w.println("\t</Placemark>")
                w.println("</Document>")
                w.println("</kml>")
            }
            return file
        }
    }

    /**
     * Export of [tracks] and [points] to a GPX file named [name], written by [GpxWriter] (GPX 1.1,
     * every point given, tracks as tracks).
     */
    class Gpx(private val name: String, private val tracks: List<TrackRecord>, private val points: List<ProfileRecord>) : Exporter() {

        override fun export(params: ExportParams, onProgress: (Int) -> Unit): File {
            val file = pointsFile(params, name, "gpx")
            val creator = AppContext.get().packageName
            val document = GpxDocument(GpxSettings.GpxVersion.V11, creator, true, false)
            val writer = GpxWriter(OutputTarget(file.path), creator, false, false, document)
            val count = points.size + tracks.size
            try {
                points.forEachIndexed { i, p ->
                    writer.addWaypoint(Track(p.name, TrackPoint(p.location)).apply {
                        time = p.time
                        eventData = p.gcData
                        style = p.style()
                    })
                    onProgress((i + 1) * 100 / count)
                }
                tracks.forEachIndexed { i, t ->
                    writer.writeTrack(t.name, null, Track2.of(t))
                    onProgress((points.size + i + 1) * 100 / count)
                }
            } finally {
                writer.close()
            }
            return file
        }
    }

    /**
     * Export of points to a KML file named [name]: a placemark each, its name and its point.
     */
    class PointsKml(private val name: String, private val points: List<ProfileRecord>) : Exporter() {

        override fun export(params: ExportParams, onProgress: (Int) -> Unit): File {
            val file = pointsFile(params, name, "kml")
            file.printWriter(Charsets.UTF_8).use { w ->
                w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                w.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\">")
                w.println("<Document>")
                w.println("\t<name>${XmlHelper.escape(name)}</name>")
                points.forEachIndexed { i, p ->
                    w.println("\t<Placemark>")
                    w.println("\t\t<name>${XmlHelper.escape(p.name)}</name>")
                    w.println("\t\t<Point><coordinates>${p.location.longitude},${p.location.latitude}</coordinates></Point>")
                    w.println("\t</Placemark>")
                    onProgress((i + 1) * 100 / points.size)
                }
                w.println("</Document>")
                w.println("</kml>")
            }
            return file
        }
    }
}

// file [name].[extension] in the folder of [params]
private fun pointsFile(params: ExportParams, name: String, extension: String): File {
    val dir = File(params.path).apply { mkdirs() }
    return File(dir, name.replace(Regex("[\\\\/:*?\"<>|]"), "_") + "." + extension)
}
