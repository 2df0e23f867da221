package o

import app.LayerDb

/**
 * Writes features into a layer's table ([SpatialiteDb.saveItem]): their values of the scheme's
 * columns and their geometry, moved from the system [crs] to the layer's.
 */
class ItemSaver(private val db: SpatialiteDb, private val layer: LayerDb, private val crs: Int,
                private val items: List<GeoItem>) {

    fun validate(): ErrorResult {
        if (!db.isOpen() || layer.getScheme() == null) {
            return ErrorResult.create(message = "database or layer scheme missing: ${layer.getId()}")
        }
        return ErrorResult.success()
    }

    /** Rewrites the rows of the items by their ids. */
    fun update() {
        for (item in items) {
            val (names, args) = values(item)
            if (names.isEmpty()) continue
            args.add(item.id)
            run("UPDATE ${quote(layer.getId())} SET ${names.joinToString(", ") { "$it" }} WHERE ROWID = ?", args)
        }
    }

    /** Adds the items as new rows of [table]; each gets the id of its row. */
    fun insert(table: String, listener: Any?) {
        for (item in items) {
            val (names, args) = values(item)
            val sql = if (names.isEmpty()) "INSERT INTO ${quote(table)} DEFAULT VALUES"
            else "INSERT INTO ${quote(table)} (${names.joinToString(", ") { it.substringBefore(" = ") }}) " +
                    "VALUES (${names.joinToString(", ") { it.substringAfter(" = ") }})"
            run(sql, args)
            item.id = db.getLastInsertedItemId(layer)
        }
    }

    /** "column = ?" of each value of [item] that the scheme knows, and the values. */
    private fun values(item: GeoItem): Pair<List<String>, MutableList<Any?>> {
        val scheme = layer.getScheme()!!
        val names = ArrayList<String>()
        val args = ArrayList<Any?>()
        for ((column, value) in item.getValues()) {
            val index = scheme.indexOfName(column)
            if (index < 0 || index == scheme.getIdColumnIndex() || index == scheme.getCurrentIndex()) continue
            names.add("${quote(scheme.getName(index))} = ?")
            args.add(value)
        }
        val geometry = item.geometry
        if (scheme.getCurrentIndex() >= 0 && geometry != null) {
            names.add("${quote(scheme.getCurrentName())} = GeomFromWKB(?, ${scheme.getCrsId()})")
            args.add(CrsTransformer.createTransformed(geometry, null, crs, scheme.getCrsId(), 2).toWkb())
        }
        return Pair(names, args)
    }

    private fun run(sql: String, args: List<Any?>) {
        val st = db.database.prepare(sql)
        try {
            DbConnection.bindAll(st, *args.toTypedArray())
            st.step()
        } finally {
            MapFactory.closeQuietly(st)
        }
    }

    private fun quote(name: String): String = "\"" + name.replace("\"", "\"\"") + "\""
}
