package o

import app.LayerDb

/** Callbacks of a query of a layer's features ([QueryTool]). */
interface QueryCallbacks {
    interface Listener {
        /** The feature [id] matched the query. */
        fun onItemFound(id: Long)
    }
}

/** Queries the features of a layer's table in a project database. */
class QueryTool(private val db: SpatialiteDb, private val database: app.SpatialiteDb) {

    /** Features matched by a query: their ids and, when loaded, the features. */
    class Result(val ids: LongArrayList, val items: List<GeoItem>)

    /** Features of [layer] that the condition [query] (an SQL expression) matches. */
    fun query(layer: LayerDb, query: String, listener: QueryCallbacks.Listener?, loadContent: Boolean): Result {
        val ids = LongArrayList()
        val items = ArrayList<GeoItem>()
        val where = if (query.isBlank()) "" else " WHERE $query"
        val st = database.prepare("SELECT ROWID FROM ${quote(layer.getId())}$where")
        try {
            while (st.step()) {
                val id = st.column_long(0)
                ids.add(id)
                listener?.onItemFound(id)
            }
        } finally {
            MapFactory.closeQuietly(st)
        }
        if (loadContent) {
            for (i in 0 until ids.size()) {
                db.loadItem(layer, ids[i])?.let { items.add(it) }
            }
        }
        return Result(ids, items)
    }

    fun countItems(layer: LayerDb): Int {
        val st = database.prepare("SELECT COUNT(*) FROM ${quote(layer.getId())}")
        try {
            return if (st.step()) st.column_int(0) else 0
        } finally {
            MapFactory.closeQuietly(st)
        }
    }

    private fun quote(name: String): String = "\"" + name.replace("\"", "\"\"") + "\""
}
