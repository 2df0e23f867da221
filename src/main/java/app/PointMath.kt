package app

import o.TrackRecord
import o.TrackUtils

/**
 * Values of a track's points.
 */
object PointMath {

    /** Distance in metres along [track]'s line from its first point to point [index]. */
    @JvmStatic
    fun valueAt(track: TrackRecord, index: Int): Double = TrackUtils.computeLength(track, 0, index)
}
