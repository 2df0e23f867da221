package o

/**
 * Fills the given [track] with locations one by one; [build] gives the filled track.
 */
class RecordBuilder(private val track: TrackRecord) {

    /** Appends [location] as the next point of the track. */
    fun add(location: Location2): RecordBuilder {
        track.locations.add(location)
        return this
    }

    /** The track with all points added so far. */
    fun build(): TrackRecord = track
}
