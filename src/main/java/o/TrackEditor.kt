package o

/**
 * Changes of tracks shown on screens.
 */
object TrackEditor {

    /**
     * The track with [trackId] was changed in the database: [track], when it is that track, takes
     * the stored name and update time.
     */
    fun update(track: Catalog2?, trackId: Long) {
        if (track == null || track.id != trackId) return
        val stored = TrackDatabases.DATABASE.getRecorder().find(trackId, false) ?: return
        track.setName(stored.name)
        track.timeUpdated = stored.timeUpdated
    }
}
