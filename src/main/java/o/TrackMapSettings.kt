package o

/*
 * Settings the track layer on the map (o/TrackMarksLayer.kt) reads through AppSettings: its start and end
 * markers, labels, marks, the tracks' visibility, and the style of the guided track.
 */

/** How the start and end markers of a track are shown ([TrackMarksLayer.markersMode]). */
object MarkerDisplay {
    const val HIDDEN: Int = 0
    const val REDUCED: Int = 1
    const val FULL: Int = 2
}

/** A whole-number setting of the track layer, stored under [key] (or read by [read]). */
class TrackIntSetting(private val read: () -> Int) {
    constructor(key: String, def: Int) : this({ AppSettings.getInt(key, def) })

    fun value(): Int = read()
}

/** Style of the line of a track being guided along. */
class GuidanceStyle(private val key: String) {

    /** BASE: the guided track drawn passed/current/remaining; ADVANCED: in the guidance line style. */
    enum class Mode { BASE, ADVANCED }

    fun mode(): Mode = Mode.values().getOrElse(AppSettings.getInt(key, Mode.BASE.ordinal)) { Mode.BASE }

    /** Line style of the guided track: the guidance colour. */
    fun lineStyle(): LineStyle = LineStyle().apply {
        color = PrefsRegistry.guidanceColor.resolveValue()
        width = PrefsRegistry.guidanceLineSize.resolveFloat() * width
    }
}

/** Paint of the guided track: thin lines or full ones. */
class GuidancePaint(private val key: String) {
    fun isThin(): Boolean = AppSettings.getBoolean(key, false)
}

fun AppSettings.startEndMarkers(): TrackIntSetting = TrackIntSetting("KEY_I_MAP_TRACK_START_END_MARKERS", MarkerDisplay.FULL)

fun AppSettings.labelMode(): TrackIntSetting = TrackIntSetting("KEY_I_MAP_TRACK_LABEL_MODE", 1)

fun AppSettings.guidanceStyle(): GuidanceStyle = GuidanceStyle("KEY_I_GUIDANCE_STYLE")

fun AppSettings.guidancePaint(): GuidancePaint = GuidancePaint("KEY_B_GUIDANCE_LINE_THIN")

/** The tracks are shown on the map (the map items' setting, [ShowTracksPreference]). */
fun AppSettings.tracksVisible(): ShowTracksPreference = ShowTracksPreference()

/** Distance marks are drawn along the tracks. */
fun AppSettings.trackMarks(): PrefValue<Boolean> = BooleanPrefValue("KEY_B_MAP_TRACK_MARKS", false)

/** All labels of the tracks' points are drawn, not only the basic ones. */
fun AppSettings.showAllLabels(): PrefValue<Boolean> = BooleanPrefValue("KEY_B_MAP_TRACK_LABELS", false)

/** Sizes of the map's track drawing. */
class MapConfig private constructor() {

    /** Size of the labels of a track's points. */
    fun labelSize(): TrackIntSetting = TrackIntSetting("KEY_I_MAP_TRACK_LABEL_SIZE", 0)

    /** Zoom up to which tracks are simplified (the setting of [TrackSimplificationZoomPreference]). */
    fun simplifyZoom(): TrackIntSetting = TrackIntSetting { trackSimplificationZoomPref().resolveFloat().toInt() }

    companion object {
        @JvmStatic
        val instance: MapConfig = MapConfig()
    }
}

/** Tracks that must not be shown on the map now (by id). */
class TrackVisibility private constructor() {

    private val hidden = HashSet<Long>()

    fun isAllowed(id: Long): Boolean = synchronized(hidden) { id !in hidden }

    companion object {
        @JvmStatic
        val instance: TrackVisibility = TrackVisibility()
    }
}

/** Whether a track's labels are drawn. */
object LabelRules {
    /** The map's labels are switched off. */
    @JvmStatic
    fun isDisabledFor(track: Track2): Boolean = !AppSettings.getBoolean("KEY_B_MAP_LABELS", true)
}

/** Settings of the recording profile for the track layer: the limit of points drawn on the map. */
fun TrackRecorder.Companion.settings(): TrackRecordProfile = TrackRecording.current()

/** A recording runs (or is paused). */
val TrackRecorder.Companion.isRunning: Boolean
    get() = RecordState.isRunning
