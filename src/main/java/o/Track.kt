package o

import android.os.Bundle
import java.io.IOException
import app.Logger4

class Track : EntryBuilder {
    // values attached to the point in memory by other parts, by key (the store's map page); not stored
    private val extras = HashMap<String, Any>()

    /** Value attached under [key], null if none. */
    fun getExtra(key: String): Any? = extras[key]

    /** Attaches [value] under [key]. */
    fun putExtra(key: String, value: Any) {
        extras[key] = value
    }

    var trackPoint: TrackPoint
    var eventData: EventData? = null

    /** Geocache data of the point ([eventData]), null for a plain point. */
    fun getGeocache(): EventData? = eventData

    constructor() : super() {
        trackPoint = TrackPoint()
    }

    constructor(title: String, point: TrackPoint) : super() {
        trackPoint = TrackPoint()
        name = title
        trackPoint = point
    }

    /** The point this entry stands at, the source of its geometry. */
    fun getGeometrySource(): TrackPoint = trackPoint

    /** Distance of the point from the user's place in metres, 0.0 until it is computed. */
    var distance: Double = 0.0

    /** Icon group of the point in its folder (the points filter's groups), null if not known. */
    var folderName: String? = null

    /** Data the entry carries for its maker (an offline POI's tags). */
    var payload: Any? = null

    /** Centre of the entry: its point. */
    fun getCenter(): TrackPoint = trackPoint

    @Suppress("unused")
    fun title(): String? {
        return getString(20)
    }

    @Suppress("unused")
    fun note(): String? {
        return getString(21)
    }

    /**
     * Only eventData is serialised here, behind a presence boolean. fromBytes reads the same form
     * and sets eventData to null on any failure.
     */
    fun toBytes(): ByteArray? {
        return try {
            val w = ByteWriter()
            writeEventData(w)
            w.toByteArray()
        } catch (e: IOException) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, "Point"), "gcDataBinary - get()")
            }
            null
        }
    }

    fun fromBytes(b: ByteArray?) {
        try {
            val r = ByteReader(b)
            eventData = readEventData(r)
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, "Point"), "gcDataBinary - set($b)")
            }
            eventData = null
        }
    }

    override fun readObject(version: Int, r: ByteReader) {
        time = r.readLong()
        name = r.readString()
        trackPoint = TrackPoint()
        trackPoint.readFrom(r)
        readTrack3(r)
        readStyles(r)
        eventData = readEventData(r)
        // fields below exist only from the given version on
        if (version > 0) {
            extra = r.readLong()
        }
        if (version >= 2) {
            // Stored inverted: 0 means flagged, matching writeObject.
            flagged = r.readInt() == 0
        }
        if (version >= 3) {
            modifiedTime = r.readLong()
        }
        if (version >= 4) {
            // An unrecognised name keeps the current visibility instead of failing the read.
            visibility = r.readString().let { txt ->
                Visibility.values().find { it.name == txt } ?: visibility
            }
        }
    }

    /**
     * Always writes every field up to version 4. The order must match readObject exactly.
     */
    override fun writeObject(w: ByteWriter) {
        w.writeLong(time)
        w.writeString(name)
        trackPoint.writeTo(w)
        writeTrack3(w)
        writeStyles(w)
        writeEventData(w)
        w.writeLong(extra)
        // Zero marks flagged. readObject tests for 0, so both sides must change together.
        w.writeInt(if (flagged) 0 else 1)
        w.writeLong(modifiedTime)
        w.writeString(visibility.name)
    }

    private fun writeEventData(w: ByteWriter) {
        eventData?.also {
            w.writeBoolean(true)
            it.writeTo(w)
        } ?: run {
            w.writeBoolean(false)
        }
    }

    /**
     * When writeObject gains a field, raise this together with a matching version check in
     * readObject.
     */
    override fun getVersion(): Int = 4

    // the point as a layer of points on the map holds it (not stored): its id there, what it is
    // linked to (such as the point it belongs to), whether it is shown and whether it is hovered

    /** Id of the point on the map; -1 until one is given. */
    var id: Long = -1L

    private var linked: Any? = null
    private var shown = true
    private var hovered = false

    fun id(): Long = id

    /** Index of the point of its route this entry sits at; -1 when unknown. */
    var startIndex: Int = -1

    /** The point of the route's line this entry is tied to, null if none. */
    var anchor: Location2? = null
        private set

    /** Ties this entry to [point] of the route's line. */
    fun setAnchor(point: Location2) {
        anchor = point
    }

    /** Where the point lies. */
    fun point(): TrackPoint = trackPoint

    /** The item this point is linked to, null if none. */
    fun linkedItem(): Any? = linked

    fun setLinkedItem(item: Any?) {
        linked = item
    }

    /** Style of the point, null when it has none of its own. */
    fun styleOrNull(): PolylineStyle? = style

    @JvmName("applyStyle")
    fun setStyle(value: PolylineStyle?) {
        style = value
    }

    /** Second style of the point (the one it is highlighted with). */
    fun setSecondaryStyle(value: PolylineStyle?) {
        highlightStyle = value
    }

    /** The point is shown on the map. */
    fun isPlaying(): Boolean = shown

    fun setPlaying(value: Boolean) {
        shown = value
    }

    /** The point is under the user's finger or pointer. */
    fun isHovered(): Boolean = hovered

    fun setHovered(value: Boolean) {
        hovered = value
    }

    /** Where the point stands ([trackPoint]). */
    val location: TrackPoint
        get() = trackPoint

    companion object {
        /** Marker entry at the start (point [index] of [track]) of a marked part ([segment]) of the track. */
        @JvmStatic
        fun create(segment: SegmentInfo.TrackSegment, track: Track2, index: Int): Track =
            Track(segment.name, TrackPoint(track.points[index]))

        fun readEventData(r: ByteReader): EventData? {
            var id: EventData? = null
            if (r.readBoolean()) {
                id = EventData()
                id.readFrom(r)
            }
            return id
        }
    }

    // Shown/hidden and extent under the names the KML package entries (PackageMatcher) use.

    /** The point is shown on the map (same flag as [isPlaying]). */
    fun isVisible(): Boolean = shown

    fun setVisible(value: Boolean) {
        shown = value
    }

    // taps on the entry drawn as a marker (a track's start and end) reach its layer
    private var clickable = true

    fun setClickable(value: Boolean) {
        clickable = value
    }

    fun isClickable(): Boolean = clickable

    /** The entry is ready to be drawn as a marker: it is shown. */
    fun isReady(): Boolean = shown

    /** Selecting the point's entry in its package shows it, deselecting hides it. */
    fun setSelected(value: Boolean) {
        shown = value
    }

    /** Where the point lies as x = longitude, y = latitude. */
    fun getExtent(): org.locationtech.jts.geom.Coordinate =
        org.locationtech.jts.geom.Coordinate(trackPoint.lon, trackPoint.lat)

    /** Stores [value] in the point's field [key] (as [setString]): the KML package entries mark the point with the id of their file. */
    fun setValue(key: Int, value: String?) {
        setString(key, value)
    }

    /** Extra details of the point (a geocache's), null when it has none. */
    var details: TrackDetails? = null

    /** The point is kept (stored); points shown from links are not. */
    var persistent: Boolean = true

    /**
     * Makes the point ready to be shown from a link: visible, on the main map among the items of
     * points from links (guess from LinkHandler.displayPoint).
     */
    fun prepareToShow() {
        shown = true
        LayerMapItems.addItem("link_point", this)
    }
}

/**
 * Checks and loading of the items a track screen works with.
 */
object TrackChecks {

    /** Key of an item's stored form in the arguments of a screen. */
    const val ARG_TRACK = "track"

    /**
     * The item stored in [args] under [ARG_TRACK], `null` if there is none.
     */
    @JvmStatic
    fun loadTrack(args: Bundle): TrackRecord? = args.getByteArray(ARG_TRACK)?.let {
        SerializableBase.read(TrackRecord::class.java, ByteReader(it))
    }

    /** How [copy] treats the copy's identity. */
    enum class CopyMode {
        /** The copy is a new item: no ID, created now. */
        NEW_ITEM,
        /** The copy keeps the ID and times of the source. */
        SAME_ITEM
    }

    /** @return `true` when [track] is a track stored in the tracks database */
    @JvmStatic
    fun check(track: TrackRecord): Boolean =
        track.id >= 0 && TrackDatabases.DATABASE.getRecorder().exists(track.id)

    /**
     * A copy of [track] with its points and breaks; with [includeExtraData] also its waypoints
     * and parameters (description and others); [mode] tells whether it is a new item.
     */
    @JvmStatic
    fun copy(track: TrackRecord, includeExtraData: Boolean, mode: CopyMode): TrackRecord {
        val copy = SerializableBase.read(TrackRecord::class.java, ByteReader(track.getAsBytes()))
        copy.style = track.style
        copy.parentId = track.parentId
        if (!includeExtraData) {
            copy.profiles = ArrayList()
            copy.setParameter(30, null)
        }
        if (mode == CopyMode.NEW_ITEM) {
            copy.id = -1L
            copy.timeCreated = System.currentTimeMillis()
            copy.timeUpdated = copy.timeCreated
        }
        return copy
    }

    /** Turn instructions a route's own computation gives (see [TurnRouteBuilder]). */
    private val computedTurns = setOf(
        TurnType.CONTINUE_STRAIGHT,
        TurnType.LEFT_SLIGHT, TurnType.LEFT, TurnType.LEFT_SHARP,
        TurnType.RIGHT_SLIGHT, TurnType.RIGHT, TurnType.RIGHT_SHARP,
        TurnType.U_TURN_LEFT, TurnType.U_TURN_RIGHT
    )

    /** @return `true` for an entry the user marked (a point the route must keep) */
    @JvmStatic
    fun isMarked(entry: Track): Boolean = entry.flagged

    /**
     * @return `true` for an entry a new computation of the route replaces: with [turnsOnly], a
     * turn instruction; otherwise any entry with a turn type
     */
    @JvmStatic
    fun isIgnorable(entry: Track, turnsOnly: Boolean): Boolean {
        val type = IconNames.turnType(entry)
        return if (turnsOnly) type in computedTurns else type != TurnType.UNDEFINED
    }
}
