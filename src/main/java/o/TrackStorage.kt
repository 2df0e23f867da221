package o

/**
 * Copies of tracks made for a computation, and handing the result back.
 */
object TrackStorage {

    /**
     * A separate copy of [track]. With [withContent] it keeps the points, waypoints, breaks and
     * point entries ([Track2.tracks]); without, it is a new track (no ID) with the same name,
     * style and times, ready to be filled.
     */
    @JvmStatic
    fun copyTrack(track: Track2, withContent: Boolean): Track2 {
        val copy = SerializableBase.read(Track2::class.java, ByteReader(track.getAsBytes())) as Track2
        copy.style = track.style
        if (withContent) {
            track.tracks.mapTo(copy.tracks) { TrackCopier.copy(it) }
        } else {
            copy.id = -1L
            copy.locations.clear()
            copy.waypoints.clear()
            copy.breaks.clear()
        }
        return copy
    }

    /** The computation of [track] is done: it is marked updated and the screens are told. */
    @JvmStatic
    fun commit(track: Track2) {
        track.timeUpdated = System.currentTimeMillis()
        TrackDatabases.DATABASE.getRecorder().notifyChanged(track)
    }
}
