package o

/**
 * Where an export goes: [mode] 0 is a folder of the file system at [path] (the only mode the
 * uploader writes to).
 */
class ExportParams @JvmOverloads constructor(
    var mode: Int = MODE_DIR,
    var path: String = ""
) {

    /** Same as [path]. */
    val exportPath: String
        get() = path

    override fun toString(): String = "ExportParams[mode: $mode, path: $path]"

    companion object {

        /** [path] is a folder of the file system. */
        const val MODE_DIR = 0

    }

    /** `false` when the export runs in the background with no dialog. */
    private var showDialog: Boolean = true

    /** Track that is exported, if a track is. */
    private var trackInfo: TrackInfo? = null

    fun setShowDialog(showDialog: Boolean) {
        this.showDialog = showDialog
    }

    fun isShowDialog(): Boolean = showDialog

    fun getTrackInfo(): TrackInfo? = trackInfo

    fun setTrackInfo(trackInfo: TrackInfo?) {
        this.trackInfo = trackInfo
    }

    /** These params as text (read back by [fromData]). */
    fun getData(): String = org.json.JSONObject().apply {
        put("mode", mode)
        put("path", path)
        put("showDialog", showDialog)
        put("item", item?.key())
        format?.let { put("format", it) }
        put("timed", timed)
        trackInfo?.let { put("trackName", it.getName()) }
    }.toString()

    /** Set these params from [data] made by [getData]; returns these params. */
    fun fromData(data: String): ExportParams {
        val json = org.json.JSONObject(data)
        mode = json.optInt("mode", MODE_DIR)
        path = json.optString("path", "")
        showDialog = json.optBoolean("showDialog", true)
        item = ExportDefinitions.getByKey(json.optString("item"))
        format = if (json.has("format")) json.getString("format") else null
        timed = json.optBoolean("timed", false)
        trackInfo = if (json.has("trackName")) TrackInfo(json.getString("trackName")) else null
        return this
    }

    /** Type of export chosen on the export screen (GPX, KML ...). */
    private var item: ExportItem? = null

    /** Variant of the item's format, null for its default. */
    private var format: String? = null

    /** Only data changed since the job's time is exported. */
    private var timed: Boolean = false

    /** Type of export chosen, the first of the app's types if none is. */
    fun item(): ExportItem = item ?: ExportDefinitions.formats()[0]

    fun setItem(item: ExportItem) {
        this.item = item
    }

    fun format(): String? = format

    fun setFormat(format: String?) {
        this.format = format
    }

    fun isTimed(): Boolean = timed

    /** The folder picked for the export ([path]). */
    fun setSelection(entry: DownloadEntry) {
        path = android.net.Uri.parse(entry.getTarget()).path ?: entry.getTarget()
    }

    /** Same as [getData]. */
    fun serialize(): String = getData()

    /** Sets these params from [data] made by [serialize], when there is any; returns these params. */
    fun parse(data: String?): ExportParams = if (data.isNullOrEmpty()) this else fromData(data)

    /** Track that is exported: its [name]. */
    class TrackInfo(private val name: String) {
        fun getName(): String = name
    }
}
