package o

import android.app.Activity
import android.content.Intent
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import app.Logger4
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

// Small parts of the points folder detail's tools (com.dradenia.locus.gui.activities.data.PointsFolderDetail).

/** Folder new points are stored in: the points list's add button sets its folder before it starts the new point action. */
class Lm4Converter {

    var folderId: Long = -1L

    companion object {
        private val instance = Lm4Converter()

        @JvmStatic
        fun getInstance(): Lm4Converter = instance
    }
}

/** IDs for menu items that are added at run time (add-on tools), apart from the fixed ones. */
object MenuIds {

    private var last = 10_000L

    @JvmStatic
    @Synchronized
    fun next(pm: PopupMenuEx): Long = ++last
}

/** Geotokens: points shared as a text of their names and coordinates. */
object GeoTokens {

    /** Adds the share item [id] to [pm]. */
    fun addMenuItem(pm: PopupMenuEx, id: Int) {
        pm.addItem(id.toLong(), ResourceUtils.getString(R.string.share), R.drawable.ic_points)
    }

    /** Shares [points] through the system's share chooser. */
    fun share(activity: Activity, points: List<ProfileRecord>) {
        val text = points.joinToString("\n") { "${it.name}: ${it.location.latitude}, ${it.location.longitude}" }
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, ResourceUtils.getString(R.string.share)))
    }
}

/** Elevations of places read from the elevation files on the device (see [ElevationCache]). */
object ElevationUpdater {

    fun interface Callback {
        fun onFinished(success: Boolean)
    }

    /** Fills the altitude of each of [locations] on a worker thread; [callback] then gets whether it worked. */
    @JvmStatic
    fun update(activity: Activity, key: String, locations: List<Location2>, callback: Callback) {
        if (locations.isEmpty()) {
            callback.onFinished(false)
            return
        }
        TaskRunner.run(Runnable {
            val points = locations.map { TrackPoint(it) }
            val ok = try {
                ElevationCache(points).processElevations(null)
            } catch (e: Exception) {
                Logger4.e(e, "ElevationUpdater", "update($key)")
                false
            }
            if (ok) {
                for (i in locations.indices) locations[i].altitude = points[i].altitude
            }
            activity.runOnUiThread { callback.onFinished(ok) }
        })
    }
}

/** An icon points may get: its [id] is the icon's name. */
class IconCategory(private val id: String) {

    fun getId(): String = id

    fun interface Listener {
        fun onChosen(category: IconCategory)
    }

    companion object {

        /** Offers the icons the stored points use, by name; the chosen one goes to [listener]. */
        @JvmStatic
        fun choose(activity: Activity, listener: Listener) {
            val names = DataManager.getInstance().usedIcons()
            val items = names.mapIndexed { i, name -> SpinnerItem(i.toLong()).apply { setName(name) } }
            app.DialogBuilder.showList(common.CustomDialog.Builder(activity, true).setTitle(R.string.change_icons), items,
                app.DialogBuilder.OnItemSelectedListener { si ->
                    listener.onChosen(IconCategory(names[si.getId().toInt()]))
                    true
                })
        }
    }
}

/** Votes of a geocache on GCVote. */
class GcVote(@JvmField val cacheCode: String, @JvmField val vote: Float)

/** What the points database knows of a geocache: its code. */
class GeocacheInfo(private val cacheCode: String?) {
    fun getCacheCode(): String? = cacheCode
}

/** Votes of geocaches read from the GCVote service. */
object GcVoteLoader {

    interface Callback {
        fun onLoaded(votes: List<GcVote>)
        fun onFailed()
    }

    private const val URL_VOTES = "http://gcvote.com/getVotes.php"

    /** Votes loaded so far, by point ID. */
    private val votes = HashMap<Long, Float>()

    /** Reads the votes of the geocaches [codes] (on this thread). */
    @JvmStatic
    fun load(user: String?, password: String?, codes: List<String>, callback: Callback) {
        try {
            val con = URL(URL_VOTES).openConnection() as HttpURLConnection
            con.requestMethod = "POST"
            con.doOutput = true
            con.outputStream.use { it.write(("waypoints=" + URLEncoder.encode(codes.joinToString(","), "UTF-8")).toByteArray()) }
            val text = con.inputStream.bufferedReader().use { it.readText() }
            val out = ArrayList<GcVote>()
            Regex("<vote [^>]*>").findAll(text).forEach { m ->
                val code = Regex("waypoint='([^']*)'").find(m.value)?.groupValues?.get(1) ?: return@forEach
                val vote = Regex("voteAvg='([^']*)'").find(m.value)?.groupValues?.get(1)?.toFloatOrNull() ?: 0f
                out.add(GcVote(code, vote))
            }
            callback.onLoaded(out)
        } catch (e: Exception) {
            Logger4.e(e, "GcVoteLoader", "load(${codes.size})")
            callback.onFailed()
        }
    }

    /** Keeps the vote [vote] of the point [pointId]; the points lists show it. */
    @JvmStatic
    fun store(pointId: Long, vote: GcVote, folderId: Long, db: DataManager, folder: SpinnerItem?) {
        synchronized(votes) { votes[pointId] = vote.vote }
    }

    /** The vote stored for the point [pointId], 0 when none. */
    @JvmStatic
    fun voteOf(pointId: Long): Float = synchronized(votes) { votes[pointId] ?: 0f }
}

/** Copies of points. */
object GeoDataHelper {

    /** A copy of [point] named [name], not stored yet (no ID). */
    @JvmStatic
    fun createCopy(point: ProfileRecord, name: String): ProfileRecord = ProfileRecord().apply {
        setName(name)
        location = Location2(point.location.latitude, point.location.longitude)
    }
}

/** Stores points into the points folder [folderId]: a stored point is moved there, a new one is added. */
class PointsImporter(private val activity: Activity?, private val folderId: Long, private val count: Int, private val extra: Any?) {

    fun importPoint(point: ProfileRecord, extraData: ByteArray?) {
        DataManager.getInstance().storePoint(point, folderId, extraData)
    }
}

/** Points handed over to an add-on in a file. */
class PointsData(val name: String) {

    val points = ArrayList<ProfileRecord>()

    fun addPoint(point: ProfileRecord) {
        points.add(point)
    }
}

/** Points as add-ons get them. */
object ApiConverter {
    @JvmStatic
    fun toApiPoint(point: ProfileRecord): ProfileRecord = point
}

/** Writes points for add-ons: one line a point, its name, latitude and longitude, tab separated. */
object PointsDataWriter {
    @JvmStatic
    fun write(data: List<PointsData>, path: String) {
        File(path).printWriter().use { w ->
            for (pd in data) for (p in pd.points) w.println("${p.name}\t${p.location.latitude}\t${p.location.longitude}")
        }
    }
}

/** Kinds of changes of points. */
object DataChange {
    enum class Type { RELOAD }
}
