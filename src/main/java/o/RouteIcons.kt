package o

/**
 * Points of the tracks a planned route goes along, as the route's dialogs show them.
 */
object RouteIcons {

    /**
     * The point of [track] at [pointIndex] (the source of a route point), `null` for an index out
     * of the track.
     */
    @JvmStatic
    fun getSourceMenuItem(track: TrackRecord, pointIndex: Int): Location2? =
        if (pointIndex in 0 until track.pointCount()) track.getPoint(pointIndex) else null
}
