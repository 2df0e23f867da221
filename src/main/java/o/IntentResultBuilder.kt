package o

import android.content.Context
import android.content.Intent
import app.Logger4
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Answers the request of another application for a stored track as a file: the track named by
 * the request's "INTENT_EXTRA_ITEM_ID" is written as a GPX file, whose path the answer carries.
 */
object IntentResultBuilder {

    /** Extra of the answer with the absolute path of the written file. */
    const val EXTRA_FILE_PATH = "INTENT_EXTRA_FILE_PATH"

    /**
     * Write the track that [intent] asks for and build the answer for [resultHandlerId].
     */
    fun build(intent: Intent, resultHandlerId: String): ResultWrapper<Intent> {
        return try {
            val trackId = intent.getLongExtra("INTENT_EXTRA_ITEM_ID", -1L)
            val track = TrackUtils.getTrack(trackId)
                ?: return ResultWrapper.Failure(IllegalArgumentException("Track $trackId not found"))
            val file = writeGpx(track)
            ResultWrapper.Success(Intent()
                .putExtra(EXTRA_FILE_PATH, file.absolutePath)
                .putExtra("INTENT_EXTRA_ITEM_ID", trackId))
        } catch (e: Exception) {
            Logger4.e(e, "build($intent, $resultHandlerId)")
            ResultWrapper.Failure(e)
        }
    }

    /**
     * Send answer [rIntent] to [target] (see [ReplyTargets.get]); without a target it is dropped.
     */
    fun send(context: Context, rIntent: Intent, target: Intent?) {
        if (target == null) {
            Logger4.w("send($rIntent), no result handler defined")
            return
        }
        rIntent.action = target.action
        rIntent.component = target.component
        context.sendBroadcast(rIntent)
    }

    /** Write [track] to a GPX file in the application's cache folder. */
    private fun writeGpx(track: TrackRecord): File {
        val dir = File(AppContext.get().cacheDir, "export").apply { mkdirs() }
        val name = track.name.ifBlank { "track_${track.id}" }
        val file = File(dir, name.replace(Regex("[\\\\/:*?\"<>|]"), "_") + ".gpx")
        val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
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
            }
            w.println("\t</trkseg>")
            w.println("</trk>")
            w.println("</gpx>")
        }
        return file
    }
}
