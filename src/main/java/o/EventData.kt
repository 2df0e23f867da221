package o

/**
 * Geocaching data of a point ([Track.eventData]), stored with the point behind a presence flag.
 * Of its values the geocache's waypoints, descriptions and images are stored yet.
 */
class EventData : SerializableBase(), CacheDetails {

    override fun getVersion(): Int = 2

    override fun readObject(version: Int, r: ByteReader) {
        // the geocache's waypoints from version 1 on
        if (version >= 1) {
            waypoints.clear()
            repeat(r.readInt()) { waypoints.add(EventBuilder().also { w -> w.read(r) }) }
        }
        // the descriptions (the listing) and the images of the listing from version 2 on
        if (version >= 2) {
            descriptions = arrayOf(r.readString(), r.readString())
            repeat(r.readInt()) { imageList.add(Image(r.readString(), r.readString())) }
        }
    }

    override fun writeObject(w: ByteWriter) {
        val stored = waypoints.filterIsInstance<EventBuilder>()
        w.writeInt(stored.size)
        stored.forEach { it.write(w) }
        descriptions.forEach { w.writeString(it) }
        w.writeInt(imageList.size)
        imageList.forEach { w.writeString(it.name()); w.writeString(it.url()) }
    }

    // values of the geocache its map popup shows (CachePopupItem.fillGcSummary); only its waypoints are stored

    /** Difficulty rating, 1 to 5 in halves; 0 when unknown. */
    var difficulty: Float = 0f

    /** Terrain rating, 1 to 5 in halves; 0 when unknown. */
    var terrain: Float = 0f

    /** Size code of the container, 0 when unknown. */
    var container: Int = 0

    /** Waypoints of the geocache. */
    val waypoints: MutableList<Any> = ArrayList()

    /** Trackables placed in the geocache. */
    val trackables: MutableList<Any> = ArrayList()

    /** Images of the geocache's listing (o.OfflineImages). */
    private val imageList: MutableList<Image> = ArrayList()

    fun images(): MutableList<Image> = imageList

    /** An image of the listing: its [name] and address [url]. */
    class Image(private val name: String, private val url: String) {
        fun name(): String = name
        fun url(): String = url
    }

    /** Logs of the geocache, newest first. */
    val logs: MutableList<Any> = ArrayList()

    /** The user's own notes to the geocache, "" if none; not stored yet. */
    var notes: String = ""

    /** Code of the geocache. */
    var code: String = ""

    /** The point screen's name of [descriptions]: index 1, the long one, holds its listing. */
    val attributes: Array<String> get() = descriptions

    override fun getCacheCode(): String = code

    // The values of a geocache the GPX export (GpxWriter) writes.

    var cacheId: Long = 0L
    var cacheName: String = ""

    /** Title of the geocache ([cacheName]). */
    val title: String get() = cacheName

    /** Date of an event cache (its [hiddenTime]), 0 for other types. */
    val calendarData: Long get() = if (typeId in intArrayOf(6, 9, 10, 11)) hiddenTime else 0L

    /** The user's computed values of the geocache (the geocache menu's computed row edits them). */
    var extras: String? = null
    var url: String = ""
    /** Type of the cache ([CacheType.fromId]). */
    var typeId: Int = 0
    var isAvailable: Boolean = true
    var isArchived: Boolean = false
    /** The user found the cache. */
    var isFound: Boolean = false
    var placedBy: String = ""
    var owner: String = ""
    var country: String = ""
    var state: String = ""
    /** Time the cache was hidden, 0 or less when unknown. */
    var hiddenTime: Long = 0L
    /** Favourite points of the cache, -1 when unknown. */
    var favoritePoints: Int = -1
    var encodedHints: String = ""
    var personalNote: String = ""
    /** The short ([0]) and long ([1]) description. */
    var descriptions: Array<String> = arrayOf("", "")
    /** Attributes of the cache ([WaypointAttribute]). */
    val cacheAttributes: MutableList<Any> = ArrayList()
    /** Coordinates of the cache before the user corrected them to its final place, NaN if not. */
    var latBeforeCorrect: Double = Double.NaN
    var lonBeforeCorrect: Double = Double.NaN

    // read from a GPX file (GpxOpenCachingHandler, GpxCacheHandler); not stored yet
    private var awesomeness = 0f
    private var source = 0
    private var exportedTime = 0L
    private var updatedTime = 0L

    /** Opencaching's rating of the cache. */
    fun setAwesomeness(value: Float) {
        awesomeness = value
    }

    /** Listing site the cache comes from (1: Opencaching). */
    fun setSource(value: Int) {
        source = value
    }

    /** Time the cache's listing was exported, from its text; empty text leaves it. */
    fun setExported(time: String) {
        if (time.isNotEmpty()) exportedTime = TimeParser.parseTime(time)
    }

    /** Time the cache's listing was last updated, from its text; empty text leaves it. */
    fun setLastUpdated(time: String) {
        if (time.isNotEmpty()) updatedTime = TimeParser.parseTime(time)
    }

    /** The cache's place was corrected to its final location (the old one is kept). */
    fun hasFinalLocation(): Boolean = !latBeforeCorrect.isNaN() && !lonBeforeCorrect.isNaN()

    // values of the geocache the points filter (PointFilter) checks
    val timestamp: Long get() = hiddenTime
    /** Name of the type and the user's state of the cache, as [CacheTypeInfo.fromName] reads them. */
    val cacheType: String? get() = CacheType.fromId(typeId) + "|" + (if (isFound) FoundState.FOUND else FoundState.NOT_FOUND).code
    val archived: Boolean get() = isArchived
    val enabled: Boolean get() = isAvailable
    val computed: Boolean get() = !extras.isNullOrEmpty()
    var premiumOnly: Boolean = false
    val sizeCategory: Int get() = container
    val favorites: Int get() = favoritePoints

    /** Names of the cache types (Groundspeak's), by [typeId]. */
    object CacheType {
        private val names = arrayOf("Traditional Cache", "Multi-cache", "Unknown Cache", "Virtual Cache",
            "Earthcache", "Letterbox Hybrid", "Event Cache", "Wherigo Cache", "Webcam Cache",
            "Cache In Trash Out Event", "Mega-Event Cache", "Giga-Event Cache")

        @JvmStatic
        fun fromId(id: Int): String = names.getOrElse(id) { "Unknown Cache" }
    }

    // marks of the geocache's icon on the map (CanvasRenderer, as a point's TrackConfig): its
    // rating badge is the geocache's vote, which this version doesn't load; it keeps no others
    fun hidden(): Boolean = false
    fun filled(): Boolean = false
    fun dashed(): Boolean = false
    fun flipped(): Boolean = false
    fun badgeSize(): Float = 0f
    fun startSize(): Float = 0f
    fun endSize(): Float = 0f
    fun markerIndex(): Int = -1
    fun shadow(): Int = GeoDataStyleFactory.defaultColor
}
