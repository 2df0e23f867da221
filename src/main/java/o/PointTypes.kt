package o

/**
 * Kinds of the points shown on the map.
 */
object PointTypes {

    /**
     * `true` when [point] is a point of a track: it belongs to a track ([ProfileRecord.parent]).
     */
    @JvmStatic
    fun isTrackPoint(point: ProfileRecord?): Boolean = point?.parent is TrackRecord
}
