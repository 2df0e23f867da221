package o

/**
 * State of a track's points when the track layer ([TrackMarksLayer]) last projected them: the layer
 * projects the points anew once the track no longer [matches] it (points added or removed, or
 * another track object).
 */
class TrackStamp(track: Track2?) {

    private val trackRef: Track2? = track
    private val count: Int = track?.pointCount() ?: -1
    private val breakCount: Int = track?.breaks?.size ?: -1

    /** Number of the track's points when the stamp was taken (-1 for the empty stamp). */
    fun pointCount(): Int = count

    /** The track is the one stamped and still has as many points and breaks. */
    fun matches(track: Track2): Boolean =
        trackRef === track && track.pointCount() == count && track.breaks.size == breakCount

    companion object {
        /** A stamp no track matches: the first draw projects the points. */
        @JvmStatic
        fun empty(): TrackStamp = TrackStamp(null)
    }
}
