package o

/**
 * Geocaching data of a point ([Track.eventData]), stored with the point behind a presence flag.
 * It holds no values of its own yet: it keeps the place of the geocache in the stored form.
 */
class EventData : SerializableBase(), CacheDetails {

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
    }

    override fun writeObject(w: ByteWriter) {
    }

    // values of the geocache its map popup shows (CachePopupItem.fillGcSummary); not stored yet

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
}
