package o

/**
 * The track a screen showed at its last resume, to tell on the next resume whether the track
 * was replaced or changed in the meantime.
 */
class ResumeState(track: TrackRecord?) {

    private val track: TrackRecord? = track
    private val id: Long = track?.id ?: -1L
    private val timeUpdated: Long = track?.timeUpdated ?: -1L

    /**
     * @return `true` when [track] is the same instance, with the same ID and update time, as at
     * the last resume
     */
    fun matches(track: TrackRecord?): Boolean {
        return track != null && track === this.track
                && track.id == id && track.timeUpdated == timeUpdated
    }
}
