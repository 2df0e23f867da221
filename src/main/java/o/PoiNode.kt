package o

import jsqlite.Stmt

/**
 * One point of an offline POI database ([PoiDatabase]): a row of its "Points" table with the
 * folders it lies in and its tags.
 */
class PoiNode private constructor(
    private val id: Long,
    /** OSM id of the object the point belongs to. */
    val osmId: Long,
    /** OSM type of that object. */
    val type: Int,
    val name: String,
    val lon: Double,
    val lat: Double,
    val rootFolderId: Long,
    private val subFolderId: Long,
    /** Database the point comes from. */
    val source: PoiDatabase
) {

    private val tags = ArrayList<KeyValue>()

    /** Row id of the point, the key of its tags. */
    fun getId(): Long = id

    fun getSubFolderId(): Long = subFolderId

    fun getTags(): MutableList<KeyValue> = tags

    /**
     * Reads a point from a row with the columns rowid, id, type, name, cooX, cooY,
     * FoldersRoot_id, FoldersSub_id.
     */
    class Reader {
        fun read(st: Stmt, source: PoiDatabase): PoiNode = PoiNode(
            st.column_long(0), st.column_long(1), st.column_int(2),
            st.column_string(3) ?: "", st.column_double(4), st.column_double(5),
            st.column_long(6), st.column_long(7), source)
    }

    companion object {
        @JvmField
        val READER = Reader()
    }
}
