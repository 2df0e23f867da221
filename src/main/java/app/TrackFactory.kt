package app

import o.TrackRecord
import o.Location2
import o.ProfileRecord
import o.Track
import o.TrackPoint

/**
 * Makes tracks (map items) to show.
 */
object TrackFactory {

    /** A track holding the single [point] named [name]; [persistent] ones are meant to be kept. */
    fun createPointTrack(name: String, point: TrackPoint, persistent: Boolean): Track =
            Track(name, point).also { it.persistent = persistent }

    /**
     * A point named [name] at [location], as the coordinates editor returns it; it is not stored
     * ([persist] false) but built only from what the editor returned.
     */
    fun createTrack(name: String, location: Location2, persist: Boolean): ProfileRecord =
            ProfileRecord(name, location)

    /** A new empty track, not stored. */
    @JvmStatic
    fun create(): TrackRecord = TrackRecord()
}
