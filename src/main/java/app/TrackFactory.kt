package app

import o.Track
import o.TrackPoint

/**
 * Makes tracks (map items) to show.
 */
object TrackFactory {

    /** A track holding the single [point] named [name]; [persistent] ones are meant to be kept. */
    fun createPointTrack(name: String, point: TrackPoint, persistent: Boolean): Track =
            Track(name, point).also { it.persistent = persistent }
}
