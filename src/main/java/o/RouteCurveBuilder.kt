package o

/**
 * Fills [track] point by point and waypoint by waypoint, keeping its statistics (distance,
 * elapsed time, ascent and descent) up to date as points are added. [build], when given, is run
 * on the new builder at once.
 */
class RouteCurveBuilder(val track: TrackRecord, build: ((RouteCurveBuilder) -> Unit)? = null) {

    init {
        build?.invoke(this)
    }

    /**
     * Appends [point]. With [newSegment] a break is placed before it. Distance, time and elevation
     * change from the previous point count unless a break lies between them.
     */
    fun addPoint(point: Location2, newSegment: Boolean) {
        val points = track.points
        if (newSegment && points.isNotEmpty()) track.markBreak(points.size - 1, true)
        val previous = points.lastOrNull()
        points.add(point)
        val stats = track.stats
        if (previous != null && !track.breaks.contains(points.size - 2)) {
            stats.addDistance(GeoMath.distance(previous, point).toFloat())
            if (previous.time > 0L && point.time > previous.time) {
                stats.addElapsedTime(point.time - previous.time)
            }
            if (previous.hasAltitude() && point.hasAltitude()) {
                val change = (point.altitude - previous.altitude).toFloat()
                if (change > 0f) stats.addAscent(change) else stats.addDescent(-change)
            }
        }
        if (point.hasAltitude()) stats.addAltitude(point.altitude.toFloat())
    }

    /**
     * Adds [profile] to the waypoints of the track. With [replace] a waypoint already at the same
     * point is removed first. Without [attached] the waypoint keeps no point index (it lies
     * beside the track).
     */
    fun addProfile(profile: ProfileRecord, replace: Boolean, attached: Boolean) {
        if (!attached) profile.setParameter(CoursePointUtils.PARAM_POINT_INDEX, null)
        val index = CoursePointUtils.pointIndex(profile)
        if (replace && index >= 0) track.segmentAt(index)?.let { track.profiles.remove(it) }
        profile.parent = track
        profile.catalog = track
        track.profiles.add(profile)
    }
}
