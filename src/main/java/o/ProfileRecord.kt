package o

/**
 * A point of the points and tracks database: a named location, stored alone in a folder of points
 * or as one of the waypoints of a track ([TrackRecord.profiles]).
 */
open class ProfileRecord() : RecordBase() {

    /** Where the point lies. */
    var location: Location2 = Location2()

    constructor(name: String, location: Location2) : this() {
        this.name = name
        this.location = location
    }

    fun location(): Location2 = location

    /** What the point belongs to in memory, such as the track ([TrackRecord]) it is a point of; not stored. */
    var parent: Any? = null

    // values attached to the point in memory by other parts, by key; not stored
    private val extras = HashMap<String, Any>()

    /** Value attached under [key], null if none. */
    fun getExtra(key: String): Any? = extras[key]

    /** Attaches [value] under [key]; null removes it. */
    fun setExtra(key: String, value: Any?) {
        if (value == null) extras.remove(key) else extras[key] = value
    }

    /** The value attached as the point's tag (as the GeoNames search keeps a match position), null if none. */
    fun getTag(): Any? = getExtra("tag")

    fun setTag(tag: Any?) = setExtra("tag", tag)

    /** Style the point is drawn with (a marker preview), null if none was set; not stored. */
    override var style: GeoDataStyle? = null

    /** Style the point is drawn with, null if none was set. */
    fun style(): GeoDataStyle? = style

    /** Sets the style the point is drawn with ([setStyle]). */
    fun setStyleNormal(style: GeoDataStyle?) {
        this.style = style
    }

    /** Style the point is drawn with while highlighted, null for its normal style; not stored. */
    var styleHighlight: GeoDataStyle? = null

    override fun setHighlightStyle(style: GeoDataStyle?) {
        styleHighlight = style
    }

    /** Gives the point the icon [name]: the icon of the style it is drawn with; not stored. */
    fun setIcon(name: String) {
        setStyleNormal((style ?: GeoDataStyle()).also { it.setIcon(name, 1f) })
    }

    /** Description of the point (its parameter 30), null if it has none. */
    fun getDescription(): String? = getParameter(30)

    /** The location a recorder attaches to its track for this point. */
    val lastPoint: Location2
        get() = location

    override fun getVersion(): Int = 1

    override fun readObject(version: Int, r: ByteReader) {
        id = r.readLong()
        name = r.readString()
        location = Location2()
        location.read(r)
        readTimestamps(r)
        readBaseFields(r)
        // geocaching data from version 1 on
        if (version >= 1) {
            gcData = Track.readEventData(r)
        }
    }

    override fun writeObject(w: ByteWriter) {
        w.writeLong(id)
        w.writeString(name)
        location.write(w)
        writeTimestamps(w)
        writeBaseFields(w)
        w.writeBoolean(gcData != null)
        gcData?.writeTo(w)
    }

    /** Track (catalog) the point belongs to, or null for a free point. */
    var catalog: TrackRecord? = null

    /** Reads the point's values from [bytes] (as written by [getAsBytes]). */
    fun fromBytes(bytes: ByteArray?) = deserialize(bytes)

    /** The point is shown highlighted on the map while its dialog is open; not stored. */
    var isProfileRecVisible: Boolean = false

    /** The point is not stored in the database (it has no id yet). */
    fun isTemporary(): Boolean = id < 0L

    /** The point is one of the waypoints of a track ([catalog]). */
    fun isTrackWaypoint(): Boolean = catalog != null

    /** The point stands for a track ([parent] is the track). */
    fun isTrackPoint(): Boolean = parent is TrackRecord

    /** The track the point stands for or belongs to: [parent] if it is a track, else [catalog]. */
    fun asEntity(): TrackRecord? = parent as? TrackRecord ?: catalog

    /** Name of the point as shown. */
    fun formatName(): String = name

    /** Routing type attached to the point in memory (extra "routeType"), "" if none. */
    val draftRouteMode: String
        get() = getExtra("routeType") as? String ?: ""

    /** Header row of the point: its name, icon and the point itself as the entity. */
    fun toHeaderItem(): ListItem {
        val point = this
        return ListItem(id) {
            title = point.name
            iconRes = ProfileIcons.forRecord(point)
            entity = point
        }
    }

    /** Same as [location]. */
    var point: Location2
        get() = location
        set(value) {
            location = value
        }

    /** Time of the point: the time of its location. */
    var time: Long
        get() = location.time
        set(value) {
            location.time = value
        }

    /**
     * A copy of the point with its stored values and a copy of its location; [change] is then
     * applied to the copy.
     */
    fun copyProfile(change: ((ProfileRecord) -> Unit)? = null): ProfileRecord {
        val copy = ProfileRecord()
        copy.fromBytes(getAsBytes())
        copy.location = Location2(location)
        copy.parent = parent
        copy.catalog = catalog
        change?.invoke(copy)
        return copy
    }

    /** The point stands for a map item (it has an item type of its own), not for a turn. */
    fun isMapItem(): Boolean = !CoursePointUtils.itemType(this).isNullOrEmpty()

    /** Geocaching data of the point, null for a plain point; kept in the point's bytes, not in the database. */
    var gcData: EventData? = null

    /** Attaches the point to [track] as one of its waypoints. */
    fun setTrack(track: TrackRecord?) {
        catalog = track
    }

    /** Time of the point (ms); negative while none was set. */
    fun getDuration(): Long = location.time

    /** Geocaching data of the point, null for a plain point ([gcData]). */
    fun getGeocache(): EventData? = gcData

    /** Geocaching data of the point ([gcData]), as the geocache menu names it. */
    val cacheDetails: EventData? get() = gcData

    /** Where the point lies ([location]). */
    val trackPoint: Location2 get() = location

    // files attached to the point; not stored
    private var attachmentHolder: AttachmentCategoryHolder? = null

    fun getAttachments(): AttachmentCategoryHolder? = attachmentHolder

    fun setAttachments(holder: AttachmentCategoryHolder?) {
        attachmentHolder = holder
    }

    /** All values of the point are read (a point read from bytes or the database is). */
    fun isLoaded(): Boolean = true

    /** The point this one was made from (a placeholder's parent point), null if none. */
    fun getOriginal(): ProfileRecord? = parent as? ProfileRecord

    /** Marker (icon style) of the point; not stored. */
    var marker: GeoDataStyle? = null

    /** Sets the [marker] of the point, as the Wikipedia search names it. */
    fun setIcon(icon: GeoDataStyle?) {
        marker = icon
    }

    /** Name of the point. */
    fun name(): String = name
}
