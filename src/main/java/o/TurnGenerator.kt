package o

/**
 * Works out the turn instructions along a track from the change of direction at its points: a
 * copy of the track whose waypoints are the turns. It serves the track operations on plain
 * tracks ([TrackRecord]); [TurnRouteBuilder] does the full work on routes ([Track2]).
 */
class TurnGenerator(private val track: TrackRecord, precision: Precision) {

    /** Level of detail: the distance (metres) over which the direction is measured each side. */
    enum class Precision(val window: Double) { LOW(180.0), MEDIUM(90.0), HIGH(20.0) }

    private val window = precision.window

    /**
     * The copy with its turns; [startTime] is its start time, or the track's own with a negative
     * value. Turns closer than the window to the previous turn are left out.
     */
    fun generate(startTime: Long): TrackRecord {
        val result = TrackRecord()
        result.name = track.name
        result.startTime = if (startTime >= 0L) startTime else track.startTime
        val builder = RouteCurveBuilder(result)
        for (point in track.points) builder.addPoint(Location2(point), false)
        val points = result.points
        var lastTurn = -1
        for (i in 1 until points.size - 1) {
            val before = neighbour(points, i, -1) ?: continue
            val after = neighbour(points, i, 1) ?: continue
            val angle = ((points[i].bearingTo(after) - before.bearingTo(points[i])) % 360f + 360f) % 360f
            val turn = TurnDirection.fromAngle(angle)
            if (turn == TurnDirection.CONTINUE_STRAIGHT) continue
            if (lastTurn >= 0 && GeoMath.distance(points[lastTurn], points[i]) < window) continue
            val profile = ProfileRecord(TurnInstructions.turnName(turn), Location2(points[i]))
            profile.setAttribute(CoursePointUtils.PARAM_POINT_INDEX, i.toString())
            CoursePointUtils.setTurn(profile, turn)
            builder.addProfile(profile, false, true)
            lastTurn = i
        }
        return result
    }

    // The first point at least the window away from point i in [step]'s direction, else the end.
    private fun neighbour(points: List<Location2>, i: Int, step: Int): Location2? {
        var j = i + step
        while (j in points.indices) {
            if (GeoMath.distance(points[i], points[j]) >= window || j == 0 || j == points.size - 1) {
                return if (GeoMath.distance(points[i], points[j]) > 0.0) points[j] else null
            }
            j += step
        }
        return null
    }
}
