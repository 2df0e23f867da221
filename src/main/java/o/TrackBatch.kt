package o

/**
 * A computation filling [track] with points; [finish] sets what follows from the filled points.
 */
class TrackBatch(private val track: Track2) {

    /** Sets the track's end time (time of its last timed point) and its point count. */
    fun finish() {
        val last = track.locations.lastOrNull { it.time > 0L }
        if (last != null) {
            track.endTime = last.time
            track.stats.setEndTime(last.time)
        }
        track.stats.setCount(track.locations.size)
    }
}
