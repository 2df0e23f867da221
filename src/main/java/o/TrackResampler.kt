package o

/**
 * Makes a new track along the line of a track, with its points set evenly apart: the distance
 * between them is given by the [Mode].
 */
class TrackResampler(private val track: TrackRecord, private val mode: Mode) {

    /** Distance between the new points, in metres. */
    enum class Mode(val step: Double) {
        LOW(50.0), MEDIUM(20.0), HIGH(5.0)
    }

    /**
     * @param maxPoints the most points the new track may hold; it is thinned out to them
     * @return the new track (named as the source, with no waypoints)
     */
    fun resample(maxPoints: Long): TrackRecord {
        val result = TrackRecord()
        result.name = track.name
        result.mode = track.mode
        result.style = track.style
        val points = track.points
        if (points.size < 2) {
            result.locations = ArrayList(points)
            return result
        }
        result.locations = ArrayList(TrackOperations.resamplePoints(points, mode.step, 0))
        if (result.pointCount > maxPoints) {
            return TrackOperations.downsample(result, maxPoints.toInt())
        }
        return result
    }
}
