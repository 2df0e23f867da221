package o

import android.database.sqlite.SQLiteDatabase

/**
 * Reads points of the "waypoints" table.
 */
object RecordStore {

    /** @return the point with [id] in [db] (its name and position), or null when there is none */
    @JvmStatic
    fun get(db: SQLiteDatabase, id: Long): RecordBase? {
        db.rawQuery("SELECT name, latitude, longitude FROM waypoints WHERE _id = ?",
            arrayOf(id.toString())).use { c ->
            if (!c.moveToFirst()) return null
            val res = ProfileRecord()
            res.id = id
            res.name = c.getString(0) ?: ""
            res.location = Location2(c.getDouble(1), c.getDouble(2))
            return res
        }
    }
}
