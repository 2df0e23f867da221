package o

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * Stores points in the points table "waypoints" of the points database ([DatabaseProvider]):
 * their folder, name, position and times; [RecordStore] reads them back.
 */
class PointService {

    private fun db(): SQLiteDatabase = DatabaseProvider.getDatabase()

    /**
     * Inserts [point] into the folder [parentId] (a new point, without an id) or updates the
     * stored one; [icon] is the point's icon key. @return the point was stored
     */
    fun save(point: ProfileRecord, parentId: Long, icon: String?): Boolean {
        val values = ContentValues()
        values.put("name", point.name)
        values.put("latitude", point.location.latitude)
        values.put("longitude", point.location.longitude)
        values.put("time", System.currentTimeMillis())
        if (icon != null) {
            values.put("extra_icon", icon)
        }
        if (point.id >= 0 && isStored(point.id)) {
            if (parentId >= 0) {
                values.put("parent_id", parentId)
            }
            return db().update("waypoints", values, "_id = ?", arrayOf(point.id.toString())) > 0
        }
        values.put("parent_id", parentId)
        values.put("time_created", point.timeCreated)
        val id = db().insert("waypoints", null, values)
        if (id < 0) {
            return false
        }
        point.id = id
        return true
    }

    /** Updates the stored [point] with its values and [icon]; @return it was stored */
    fun update(point: ProfileRecord, icon: String?, notify: Boolean): Boolean {
        val done = point.id >= 0 && isStored(point.id) && save(point, -1L, icon)
        if (done && notify) {
            DataNotifier.notifyChanged()
        }
        return done
    }

    /** The point with [id] as stored, null if there is none. */
    fun loadWaypoint(id: Long): ProfileRecord? = RecordStore.get(db(), id) as ProfileRecord?

    /** A point with [id] is stored. */
    fun isStored(id: Long): Boolean =
        db().rawQuery("SELECT 1 FROM waypoints WHERE _id = ?", arrayOf(id.toString())).use { it.moveToFirst() }

    /** Folder of the stored point with [id], -1 when it is not stored. */
    fun getFolderId(id: Long): Long =
        db().rawQuery("SELECT parent_id FROM waypoints WHERE _id = ?", arrayOf(id.toString())).use {
            if (it.moveToFirst()) it.getLong(0) else -1L
        }
}
