package o

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * Access to the tracks database (tracks.db, the database of [FolderRegistry.TYPE_TRACKS]).
 */
object TrackDatabases {

    /** The tracks database. */
    @JvmField
    val DATABASE = TrackDatabase()
}

/**
 * Tracks database: its stored tracks and the tracks being recorded.
 */
class TrackDatabase : WaypointDatabase<TrackRecord>(FolderRegistry.TYPE_TRACKS) {

    /** Track store with the recording state of tracks. */
    private val recorder = TrackStore()

    fun getRecorder(): TrackStore = recorder

    /**
     * State of [track]: [STATE_NONE] without a track, [STATE_RECORDING] while it is recorded,
     * [STATE_STORED] when it is stored in the database, [STATE_TEMPORARY] for a track that lives
     * only in memory.
     */
    fun getState(track: TrackRecord?): Int = when {
        track == null -> STATE_NONE
        recorder.isActive(track.id) -> STATE_RECORDING
        track.id > 0 && recorder.exists(track.id) -> STATE_STORED
        else -> STATE_TEMPORARY
    }

    companion object {
        const val STATE_NONE = 0
        const val STATE_RECORDING = 1
        const val STATE_STORED = 2
        const val STATE_TEMPORARY = 3

        /** The tracks database, as the data manager's track folders reach it. */
        @JvmStatic
        fun getInstance(): TrackDatabase = TrackDatabases.DATABASE
    }

    override fun getItemsTable(): String = "tracks"

    /** Removes the track [itemId] with its points. */
    override fun deleteItem(db: SQLiteDatabase, itemId: Long) {
        db.delete("locations", "parent_id = ?", arrayOf(itemId.toString()))
        super.deleteItem(db, itemId)
    }

    /** Place a distance sort measures from: a track's nearest point, its start or its end. */
    enum class Anchor { NEAREST, START, END }

    /** The tracks of folder [folderId], without their points, in the order they were stored. */
    fun getTracks(folderId: Long): MutableList<TrackItem> {
        val list = ArrayList<TrackItem>()
        db().rawQuery("SELECT _id, name, activity_type, time_created, time_updated, statistics FROM tracks" +
                " WHERE parent_id = ? ORDER BY _id", arrayOf(folderId.toString())).use {
            while (it.moveToNext()) {
                // the statistics as the stored track decodes them
                val track = Track2()
                if (!it.isNull(5)) track.decodeStats(it.getBlob(5))
                list.add(TrackItem(it.getLong(0), it.getString(1) ?: "", it.getInt(2), it.getLong(3), it.getLong(4), track.stats))
            }
        }
        return list
    }

    /** Sets each track's [TrackItem.sortDistance]: metres from [location] to its [anchor] point. */
    fun sortByDistance(tracks: List<TrackItem>, anchor: Anchor, location: Location2) {
        for (item in tracks) {
            val points = getRecorder().find(item.id, true)?.locations ?: emptyList<Location2>()
            item.sortDistance = when {
                points.isEmpty() -> Double.MAX_VALUE
                anchor == Anchor.START -> location.distanceTo(points.first()).toDouble()
                anchor == Anchor.END -> location.distanceTo(points.last()).toDouble()
                else -> points.minOf { location.distanceTo(it).toDouble() }
            }
        }
    }

    /** Folders of tracks as list rows, but those of [excludeIds]. */
    fun getFolders(excludeIds: LongArray?): List<SpinnerItem> =
        inUse().filter { excludeIds == null || it.id !in excludeIds }.mapNotNull { getFolder(it.id, false) }

    /** The stored track [trackId] with its points, null when there is none. */
    fun getTrack(trackId: Long): Track2? = getRecorder().find(trackId, true)?.let { Track2.of(it) }

    /** The stored track [trackId] without its points (its name, times and statistics). */
    fun getTrackMeta(trackId: Long): TrackRecord? = getRecorder().find(trackId, false)

    /** Moves the stored [track] into the folder [folderId]. */
    fun moveTrack(track: TrackRecord, folderId: Long) {
        db().update("tracks", ContentValues().apply { put("parent_id", folderId) }, "_id = ?", arrayOf(track.id.toString()))
    }

    /** Stores [track] as a new track of folder [folderId]; its new ID, -1 when it failed. */
    fun saveTrack(folderId: Long, track: TrackRecord, notify: Boolean): Long =
        try { getRecorder().insert(track, folderId) } catch (e: android.database.SQLException) { -1L }

    /** Updates the stored [track]. */
    fun updateTrack(track: TrackRecord): Boolean = getRecorder().update(track)

    /** Sets the own style of the stored track [trackId]; null for the style of its folder. */
    fun setTrackStyle(trackId: Long, style: GeoDataStyle?) {
        db().update("tracks", ContentValues().apply {
            if (style == null) putNull("extra_style") else put("extra_style", style.getAsBytes())
            put("use_category_style", if (style == null) 1 else 0)
        }, "_id = ?", arrayOf(trackId.toString()))
    }

    /** Starts a transaction of the tracks database; [commit] marks it done, [end] closes it. */
    fun begin() = db().beginTransaction()

    fun commit() = db().setTransactionSuccessful()

    fun end() = db().endTransaction()
}

/**
 * Reads and writes tracks of the "tracks" table (their points in "locations") and keeps the
 * instances of the tracks being recorded.
 */
class TrackStore {

    /** Tracks being recorded, by ID. */
    private val active = HashMap<Long, TrackRecord>()

    private val db: SQLiteDatabase
        get() = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()

    /** @return `true` while the track with [trackId] is recorded */
    fun isActive(trackId: Long): Boolean = synchronized(active) { active.containsKey(trackId) }

    /** Marks [track] as recorded ([recording] true) or no longer recorded. */
    fun setActive(track: TrackRecord, recording: Boolean) {
        synchronized(active) {
            if (recording) active[track.id] = track else active.remove(track.id)
        }
    }

    /**
     * A screen changed [track]: a recorded track with the same ID takes over this instance, so
     * the recording continues on the fresh data.
     */
    fun notifyChanged(track: TrackRecord?) {
        if (track == null) return
        synchronized(active) {
            if (active.containsKey(track.id)) {
                active[track.id] = track
            }
        }
    }

    /**
     * ID of the track stored for [trackId]: the track itself when it is stored or recorded,
     * otherwise 0.
     */
    fun loadTab(trackId: Long): Long =
        if (isActive(trackId) || exists(trackId)) trackId else 0L

    /** @return `true` when a track with [trackId] is stored */
    fun exists(trackId: Long): Boolean {
        db.rawQuery("SELECT _id FROM tracks WHERE _id = ?", arrayOf(trackId.toString())).use {
            return it.moveToFirst()
        }
    }

    /** Folder of the stored track [trackId]; -1 when there is no such track. */
    fun getFolderId(trackId: Long): Long {
        db.rawQuery("SELECT parent_id FROM tracks WHERE _id = ?", arrayOf(trackId.toString())).use {
            return if (it.moveToFirst()) it.getLong(0) else -1L
        }
    }

    /**
     * Style of the tracks of the folder [folderId] (the "extra_style" of its row of the "groups"
     * table); `null` when the folder is missing or has no style.
     */
    fun getFolderStyle(folderId: Long): GeoDataStyle? {
        db.rawQuery("SELECT extra_style FROM groups WHERE _id = ?", arrayOf(folderId.toString())).use {
            if (!it.moveToFirst() || it.isNull(0)) {
                return null
            }
            val style = GeoDataStyle()
            style.parse(it.getBlob(0))
            return style
        }
    }

    /**
     * Track with [trackId]: the recorded instance, or the stored one, with its points when
     * [withPoints]; `null` when there is none.
     */
    fun find(trackId: Long, withPoints: Boolean): TrackRecord? {
        synchronized(active) { active[trackId] }?.let { return it }
        val track = Track2()
        db.rawQuery("SELECT _id, name, time_created, time_updated, activity_type, statistics, breaks" +
                " FROM tracks WHERE _id = ?", arrayOf(trackId.toString())).use {
            if (!it.moveToFirst()) return null
            track.id = it.getLong(0)
            track.name = it.getString(1) ?: ""
            track.timeCreated = it.getLong(2)
            track.timeUpdated = it.getLong(3)
            track.mode = it.getInt(4)
            if (!it.isNull(5)) track.decodeStats(it.getBlob(5))
            if (!it.isNull(6)) track.decodeBreaks(it.getBlob(6))
        }
        if (withPoints) {
            track.locations = loadPoints(trackId)
        }
        return track
    }

    private fun loadPoints(trackId: Long): MutableList<Location2> {
        val list = ArrayList<Location2>()
        db.rawQuery("SELECT longitude, latitude, time, elevation, speed, bearing, accuracy" +
                " FROM locations WHERE parent_id = ? ORDER BY _id", arrayOf(trackId.toString())).use {
            while (it.moveToNext()) {
                list.add(Location2().apply {
                    lon = it.getDouble(0)
                    lat = it.getDouble(1)
                    time = it.getLong(2)
                    if (!it.isNull(3)) altitude = it.getDouble(3)
                    if (!it.isNull(4)) speed = it.getFloat(4)
                    if (!it.isNull(5)) bearing = it.getFloat(5)
                    if (!it.isNull(6)) accuracy = it.getFloat(6)
                })
            }
        }
        return list
    }

    /**
     * Stores [track] with its points as a new track of folder [folderId]; sets and returns its ID.
     */
    fun insert(track: TrackRecord, folderId: Long): Long {
        val db = db
        db.beginTransaction()
        try {
            val values = ContentValues().apply {
                put("parent_id", folderId)
                put("name", track.name)
                put("time_created", track.timeCreated)
                put("time_updated", track.timeUpdated)
                put("activity_type", track.mode)
                put("breaks", track.encodeBreaks())
                put("statistics", track.stats.getAsBytes())
            }
            track.id = db.insert("tracks", null, values)
            for (loc in track.locations) {
                db.insert("locations", null, ContentValues().apply {
                    put("parent_id", track.id)
                    put("longitude", loc.lon)
                    put("latitude", loc.lat)
                    put("time", loc.time)
                    if (loc.hasAltitude()) put("elevation", loc.altitude)
                    if (loc.hasSpeed()) put("speed", loc.speed)
                    if (loc.hasBearing()) put("bearing", loc.bearing)
                    if (loc.hasAccuracy()) put("accuracy", loc.accuracy)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return track.id
    }

    /** Removes the stored track [trackId] with its points. */
    fun delete(trackId: Long) {
        db.delete("locations", "parent_id = ?", arrayOf(trackId.toString()))
        db.delete("tracks", "_id = ?", arrayOf(trackId.toString()))
    }

    /** Updates the name and update time of the stored [track]. */
    fun update(track: TrackRecord): Boolean {
        val values = ContentValues().apply {
            put("name", track.name)
            put("time_updated", track.timeUpdated)
        }
        return db.update("tracks", values, "_id = ?", arrayOf(track.id.toString())) > 0
    }
}
