package o

/**
 * The track layer's ([TrackMarksLayer]) computed state of its track: the stamp of the points it was
 * computed from, renewed when the track changed.
 */
class ComputeHolder(val mode: ComputeMode) {

    /** How the holder computes: from the track as it stands. */
    enum class ComputeMode { COMPUTE }

    private var snapshot: TrackStamp? = null

    /** Whether the last [update] found the track's points changed. */
    var pointsChanged: Boolean = false
        private set

    /** Stamp of the track as last computed, null before the first [update]. */
    fun getSnapshot(): TrackStamp? = snapshot

    /** Computes anew from [track]: a recording track or changed points take a new stamp. */
    fun update(track: Track2, recording: Boolean, pointsChanged: Boolean) {
        this.pointsChanged = pointsChanged
        if (snapshot == null || recording || pointsChanged || !snapshot!!.matches(track)) {
            snapshot = TrackStamp(track)
        }
    }
}
