package o

import android.app.Activity
import android.content.Intent

/**
 * Reads the track a list of tracks opened for a result returns (its pick mode returns the
 * tapped track's "id" with RESULT_OK).
 */
object TrackResolver {

    /**
     * A picked track and the line it adds to a selection.
     */
    class PickedTrack(val track: TrackRecord) {

        /** Points of the track, in their order. */
        val geometry: List<Location2>
            get() = track.locations
    }

    /**
     * Kind of the picked item: the result's "type" value, 0 when the pick was cancelled or
     * tells none (the track list returns none).
     */
    fun resolveKind(resultCode: Int, data: Intent?): Int {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return 0
        }
        return data.getIntExtra("type", 0)
    }

    /**
     * The stored track the result names by its "id", `null` when the pick was cancelled or no
     * such track is stored.
     */
    fun findTrack(resultCode: Int, data: Intent?): PickedTrack? {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null
        }
        val id = data.getLongExtra("id", -1L)
        if (id < 0) {
            return null
        }
        return TrackUtils.getTrack(id)?.let { PickedTrack(it) }
    }
}
