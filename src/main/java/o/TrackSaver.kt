package o

/**
 * Stores a track with its points as a new track of a folder of the tracks database.
 */
object TrackSaver {

    /**
     * What [save] stores: [track] with [points] as its points, in the folder [setFolderId] names.
     */
    class Builder(val track: TrackRecord, val points: List<Location2>) {

        /** Folder of the new track; -1 keeps the track's own [TrackRecord.parentId]. */
        var folderId: Long = -1L
            private set

        fun setFolderId(folderId: Long): Builder {
            this.folderId = folderId
            return this
        }
    }

    /**
     * Stores the builder's track as a new track; returns its new ID.
     */
    @JvmStatic
    fun save(builder: Builder): Long {
        val track = builder.track
        if (builder.points !== track.locations) {
            track.locations = ArrayList(builder.points)
        }
        if (builder.folderId >= 0) {
            track.parentId = builder.folderId
        }
        val id = TrackDatabases.DATABASE.getRecorder().insert(track, track.parentId)
        TrackDatabases.DATABASE.getRecorder().notifyChanged(track)
        return id
    }
}
