package o

import common.RouteType

/**
 * Navigation from a point of a track of the map selection (see MapSelection.changeToNavPoint): the
 * record of a track point as the selection reads it, and the guidance to that point or along the
 * track, run by the app's guidance ([AppContext.guidance]).
 */
object TrackNavigation {

    /**
     * Record of the point of [track] at [index]: its location, [track] as its parent and the index
     * under key 100 (how the selection finds a track point, see PointTypes.isTrackPoint).
     */
    @JvmStatic
    fun createPoint(track: TrackRecord, index: Int): ProfileRecord {
        val point = ProfileRecord()
        getPoint(track, index)?.let { point.location = Location2(it) }
        point.parent = track
        point.setName(track.name)
        point.setParameter(100, index.toString())
        return point
    }

    /** Guides to [point] of [track]. */
    @JvmStatic
    fun showPointNavigation(track: TrackRecord, point: ProfileRecord) {
        val guide = PointGuide(point.name.ifEmpty { track.name }, point.location)
        AppContext.guidance.startGuidance(guide, GuidanceAngleInfo(guide.distance(),
                bearingTo(point.location), Double.NaN, guide.text))
    }

    /**
     * Guides along [track] to its end; [point] is where the navigation was asked from. A track
     * that is not a whole track ([Track2]) is guided to its last point.
     */
    @JvmStatic
    fun showTrackNavigation(track: TrackRecord, point: ProfileRecord) {
        val end = getPoint(track, track.locations.size - 1) ?: point.location
        if (track is Track2) {
            // the guide along the track, measured at each fix (GuideNavigator)
            val guide = TrackGuide(track, RouteType.TYPE_GUIDE, 0, GuideMode.BASIC)
            AppContext.guidance.startGuidance(guide, GuidanceAngleInfo(guide.getDestinationDistance(),
                    guide.getTargetBearing(), Double.NaN, guide.text))
            return
        }
        val guide = PointGuide(track.name, end)
        val distance = LocationTracker.instance.knownLocation()?.distanceTo(end)?.toDouble() ?: Double.NaN
        AppContext.guidance.startGuidance(guide, GuidanceAngleInfo(distance, bearingTo(end), Double.NaN, guide.text))
    }

    /** Bearing from the last known location to [target], 0 while no location is known. */
    private fun bearingTo(target: Location2): Float =
        LocationTracker.instance.knownLocation()?.bearingTo(target) ?: 0f
}
