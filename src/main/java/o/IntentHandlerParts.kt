package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import common.RouteType
import java.io.File
import java.util.concurrent.atomic.AtomicLong

// What o/IntentHandler.java asks for and no first-commit file holds (written from its calls).

/** Passes an intent of the app API to [IntentHandler] as another app would send it. */
object IntentDispatcher {

    /**
     * Handles [intent] in [host]: an action of the app API ([IntentHandler.handleRequest]), or
     * else the tracks and points it carries; with [anywayPostpone] they are only shown.
     */
    fun dispatch(host: HostActivity, intent: Intent, callback: Any?, anywayPostpone: Boolean) {
        if (!IntentHandler.handleRequest(intent)) {
            IntentHandler.handleTracks(host, intent, anywayPostpone)
            IntentHandler.handlePoints(host, intent, anywayPostpone)
        }
    }

    /** True when an installed activity takes [action]. */
    fun isHandlerAvailable(context: Context, action: String): Boolean =
        context.packageManager.queryIntentActivities(Intent(action), 0).isNotEmpty()
}

/** Reads the points of a file that an intent names (its path or its URI). */
object PointFileReader {

    /** The packs of points stored in the file of "INTENT_EXTRA_POINTS_FILE_PATH" or "..._URI". */
    fun readPoints(context: Context?, intent: Intent): List<PackPoints> {
        val data = readFile(context, intent.getStringExtra("INTENT_EXTRA_POINTS_FILE_PATH"),
            intent.getParcelableExtra("INTENT_EXTRA_POINTS_FILE_URI")) ?: return ArrayList()
        return SerializableBase.read(PackPoints::class.java, data)
    }
}

/** Reads the tracks of a file that an intent names by its URI. */
object TrackFileReader {

    /** The tracks stored in the file of "INTENT_EXTRA_TRACKS_FILE_URI". */
    fun readTracks(context: Context?, intent: Intent): List<Track2> {
        val data = readFile(context, null, intent.getParcelableExtra("INTENT_EXTRA_TRACKS_FILE_URI"))
            ?: return ArrayList()
        return SerializableBase.read(Track2::class.java, data)
    }
}

/** Bytes of the file at [path] or [uri], null when there is none or it can't be read. */
private fun readFile(context: Context?, path: String?, uri: Uri?): ByteArray? = try {
    when {
        path != null -> File(path).readBytes()
        uri != null && context != null -> context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        else -> null
    }
} catch (e: Exception) {
    app.Logger4.e(e, "readFile($path, $uri)")
    null
}

internal val nextItemId = AtomicLong(System.currentTimeMillis())

/** Gives a track that another app sent without an ID one of its own. */
object TrackIds {

    @JvmStatic
    fun assign(track: Track2) {
        track.setId(nextItemId.incrementAndGet())
    }
}

/** Track settings a track shown from another app takes: it is shown. */
object TrackSettings {

    fun apply(track: Track2) {
        track.setVisible(true)
    }
}

/** Extra details of a point (such as a geocache's), shown when [isEnabled]. */
class TrackDetails(private val enabled: Boolean) {

    fun isEnabled(): Boolean = enabled
}

/** Finds the details of a point. */
object DetailsProvider {

    /** The details of [point]: those it holds. */
    fun forPoint(point: Track): Lazy<TrackDetails?> = lazyOf(point.details)
}

/** Sets the details of a point. */
object DetailsUpdater {

    @JvmStatic
    fun update(point: Track, details: TrackDetails?) {
        point.details = details
    }
}

/** Guidance to a point or along a track, as another app asks it. */
object Guidance {

    /** Guides to [point] (the main map's guide). */
    @JvmStatic
    fun startToPoint(point: Track, activity: Activity?, navigate: Boolean) {
        FeatureInfo.navigateTo(ItemFactory.create(51, point.name, point.location), activity, navigate)
    }

    /** Runs the guide along a track that [Camera] made ([guide]). */
    @JvmStatic
    fun startOnRoute(guide: TrackBase, activity: Activity?, show: Boolean) {
        AppContext.guidance.startGuidance(guide, GuidanceAngleInfo(guide.getTargetDistance().toDouble(),
                guide.getTargetBearing(), Double.NaN, guide.text))
    }
}

/** Adds a WMS map that another app sends. */
object WmsMaps {

    @JvmStatic
    fun read(activity: Activity?, url: String?) {
        url ?: return
        MapManagerViewModel().addWmsSource(url, "", "")
    }
}

/** Requests of actions run from another app's intent: the address to search. */
object ActionRequests {

    class Request(val action: Int) {
        var requestCode = 0
        var text: String? = null

        fun read(text: String?) {
            this.text = text
        }
    }
}

/**
 * Stores the points and tracks that another app sends to be imported: into the points and tracks
 * databases ([ImportToDatabase]), in a new folder.
 */
object IntentDataImport {

    fun importPoints(host: HostActivity, points: List<Track>) {
        val importer = ImportToDatabase()
        importer.onGroupStart()
        for (point in points) {
            importer.onRecord(ProfileRecord(point.name, point.location), null)
        }
        importer.onGroupEnd()
        importer.onParseEnd()
    }

    fun importTracks(host: HostActivity, tracks: List<Track2>) {
        val importer = ImportToDatabase()
        importer.onGroupStart()
        for (track in tracks) {
            importer.onCatalog(track, null)
        }
        importer.onGroupEnd()
        importer.onParseEnd()
    }
}

// What o/Camera.kt asks of a track and of a route type.

/** True for the navigation types (turn by turn), false for the guidance types. */
fun RouteType.isNavigation(): Boolean = this == RouteType.TYPE_NAVIGATION ||
        this == RouteType.TYPE_NAVIGATION_REVERSE || this == RouteType.TYPE_NAVIGATION_SIMULATE

/** True for the types that run the track from its end to its start. */
fun RouteType.isReverse(): Boolean = this == RouteType.TYPE_NAVIGATION_REVERSE || this == RouteType.TYPE_GUIDE_REVERSE

/** Flags of the guide along the track: [TrackBase.FLAG_TURN_INSTRUCTIONS] when its waypoints hold turns. */
fun TrackRecord.trackTypeOf(): Int =
    if (waypoints.any { CoursePointUtils.turnDirection(it) != TurnDirection.UNDEFINED }) TrackBase.FLAG_TURN_INSTRUCTIONS else 0

/** True when the track is one to navigate (its waypoints hold turns), false when it is only guided along. */
fun TrackRecord.startRecording(): Boolean = trackTypeOf() != 0

/** A new guide starts from the current location: it is measured from there at once. */
fun TrackBase.onBackPressed() {
    LocationTracker.instance.knownLocation()?.let { actualizeState(TrackPoint(it)) }
}
