package o

import app.Logger4

/**
 * Loads tracks with their points from the tracks database.
 */
object TrackLoader {

    /** Shows in [view] the logo of the service [track] came from; a track of this build names none, so it stays hidden. */
    fun attachLogo(track: TrackRecord, view: android.widget.ImageView) {
        view.visibility = android.view.View.GONE
    }

    /**
     * Receives the result of [load].
     */
    interface Callback {
        fun onLoaded(track: TrackRecord)
        fun onError()
    }

    /**
     * Loads the track with [trackId] and its points. [ExecutionMode.SYNC] calls [callback] before
     * returning; the other modes read the database on a worker thread and call [callback] on the
     * main thread.
     */
    fun load(trackId: Long, mode: ExecutionMode, callback: Callback) {
        if (mode == ExecutionMode.SYNC) {
            deliver(read(trackId), callback)
            return
        }
        Thread({
            val track = read(trackId)
            MainThread.POSTER.post { deliver(track, callback) }
        }, "TrackLoader").start()
    }

    /**
     * The track of a change event, with its points: [track] itself when they are in memory,
     * otherwise the stored track with the same ID (or [track] when none is stored).
     */
    fun fromLoaded(track: TrackRecord): TrackRecord {
        if (isLoaded(track)) return track
        return read(track.id) ?: track
    }

    /**
     * Fills this track with its stored content (with its points when [withPoints]) when its
     * content is not in memory; a track that is not stored stays as it is.
     */
    fun TrackRecord.load(withPoints: Boolean) {
        if (isLoaded(this)) return
        val stored = try {
            TrackDatabases.DATABASE.getRecorder().find(id, withPoints)
        } catch (e: Exception) {
            Logger4.e(e, "load($id)")
            null
        } ?: return
        locations = stored.locations
        breaks = stored.breaks
        waypoints = stored.waypoints
        stats = stored.stats
    }

    private fun read(trackId: Long): TrackRecord? = try {
        TrackDatabases.DATABASE.getRecorder().find(trackId, true)
    } catch (e: Exception) {
        Logger4.e(e, "load($trackId)")
        null
    }

    private fun deliver(track: TrackRecord?, callback: Callback) {
        if (track != null) callback.onLoaded(track) else callback.onError()
    }
}
