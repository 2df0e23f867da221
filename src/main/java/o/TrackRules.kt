package o

import com.dradenia.locus.core.R

/**
 * What a screen may do with a track.
 */
object TrackRules {

    /**
     * A track can be worked with when it is stored in the database or recorded right now. When it
     * can't and [notify] is set, the user is told.
     */
    @JvmStatic
    fun check(track: TrackRecord?, notify: Boolean): Boolean {
        val state = TrackDatabases.DATABASE.getState(track)
        val valid = state == TrackDatabase.STATE_STORED || state == TrackDatabase.STATE_RECORDING
        if (!valid && notify) {
            ErrorLogger.showToast(R.string.track_not_valid)
        }
        return valid
    }

    /** @return `true` for no track or a track without points and waypoints */
    @JvmStatic
    fun isEmpty(track: TrackRecord?): Boolean = track == null || track.isEmpty()

    /** @return `true` while [track] is recorded */
    @JvmStatic
    fun isRecorded(track: TrackRecord?): Boolean =
        track != null && TrackDatabases.DATABASE.getRecorder().isActive(track.id)

    /**
     * A planned track (a route drawn or computed, not recorded) has points without times.
     */
    @JvmStatic
    fun isPlanned(track: TrackRecord?): Boolean =
        track != null && track.locations.isNotEmpty() && track.locations.all { it.time == 0L }
}
