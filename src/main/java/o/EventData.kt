package o

/**
 * Geocaching data of a point ([Track.eventData]), stored with the point behind a presence flag.
 * Of its values only the geocache's waypoints are stored yet.
 */
class EventData : SerializableBase(), CacheDetails {

    override fun getVersion(): Int = 1

    override fun readObject(version: Int, r: ByteReader) {
        // the geocache's waypoints from version 1 on
        if (version >= 1) {
            waypoints.clear()
            repeat(r.readInt()) { waypoints.add(EventBuilder().also { w -> w.read(r) }) }
        }
    }

    override fun writeObject(w: ByteWriter) {
        val stored = waypoints.filterIsInstance<EventBuilder>()
        w.writeInt(stored.size)
        stored.forEach { it.write(w) }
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

    /** Logs of the geocache, newest first. */
    val logs: MutableList<Any> = ArrayList()

    /** The user's own notes to the geocache, "" if none; not stored yet. */
    var notes: String = ""

    /** Code of the geocache. */
    var code: String = ""

    /** Attributes of the geocache; index 1 holds its listing. */
    var attributes: Array<String> = arrayOf("", "")

    override fun getCacheCode(): String = code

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
    fun shadow(): Int = MarkerFactory2.defaultColor
}
