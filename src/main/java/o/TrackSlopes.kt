package o

/**
 * Values of a track's line parts that the track layer (o/TrackMarksLayer.kt) colours the line by, one a
 * pair of points: the slope between them, or the altitude, speed, accuracy, heart rate or cadence
 * at the second one, and the speed change along them.
 */
class TrackSlopes(private val track: Track2) {

    /** Lowest and highest value of a colouring over the track's points. */
    class Range(private val min: Double, private val max: Double) {
        fun min(): Double = min
        fun max(): Double = max
    }

    /** Range of [mode]'s values over the whole track, null when the track has no two points. */
    fun range(mode: LineStyle.Coloring): Range? {
        val points = track.points
        if (points.size < 2 || mode == LineStyle.Coloring.SIMPLE) {
            return null
        }
        var min = Double.POSITIVE_INFINITY
        var max = Double.NEGATIVE_INFINITY
        for (i in 1 until points.size) {
            val value = slope(mode, i - 1, i)
            if (value < min) min = value
            if (value > max) max = value
        }
        return Range(min, max)
    }

    /** Value of [mode] from point [from] to point [to] (indexes of the track's points). */
    fun slope(mode: LineStyle.Coloring, from: Int, to: Int): Double {
        val points = track.points
        if (from < 0 || to < 0 || from >= points.size || to >= points.size) {
            return 0.0
        }
        val a = points[from]
        val b = points[to]
        return when (mode) {
            LineStyle.Coloring.SIMPLE -> 0.0
            LineStyle.Coloring.BY_SLOPE -> {
                val distance = a.distanceTo(b).toDouble()
                if (distance <= 0.0 || !a.hasAltitude() || !b.hasAltitude()) 0.0
                else (b.altitude - a.altitude) / distance
            }
            LineStyle.Coloring.BY_ALTITUDE -> b.altitude
            LineStyle.Coloring.BY_SPEED -> b.speed.toDouble()
            LineStyle.Coloring.BY_SPEED_CHANGE -> (b.speed - a.speed).toDouble()
            LineStyle.Coloring.BY_ACCURACY -> b.accuracy.toDouble()
            LineStyle.Coloring.BY_HRM -> b.heartRate.toDouble()
            LineStyle.Coloring.BY_CADENCE -> b.cadence.toDouble()
        }
    }
}
