package o

/**
 * Points of a route line taken at an even distance, and times for untimed points.
 */
object RoutePointFilter {

    /** A point of the evenly spaced line; [time] is 0 when the point has none. */
    class Point(val lon: Double, val lat: Double, val time: Double) {
        fun hasTime(): Boolean = time > 0.0
    }

    /**
     * The line through [points] taken every [step] metres (positions and times interpolated
     * between the input points; a time only where both neighbours have one), from the first
     * point to the last, with [window] copies of the first point before and of the last point
     * after, so a window of that many points each side can be centred on every point.
     */
    @JvmStatic
    fun reduce(points: List<Location2>, step: Double, window: Int): List<Point> {
        val line = ArrayList<Point>()
        if (points.isEmpty()) {
            return line
        }
        val first = points[0]
        line.add(Point(first.lon, first.lat, first.time.toDouble()))
        // distance left from the last taken point to the next one
        var toNext = step
        for (i in 1 until points.size) {
            val a = points[i - 1]
            val b = points[i]
            val length = Geodesy.distance(a.lon, a.lat, b.lon, b.lat)
            var at = 0.0
            while (length - at >= toNext) {
                at += toNext
                val f = at / length
                val time = if (a.time > 0L && b.time > 0L) a.time + (b.time - a.time) * f else 0.0
                line.add(Point(a.lon + (b.lon - a.lon) * f, a.lat + (b.lat - a.lat) * f, time))
                toNext = step
            }
            toNext -= length - at
        }
        val last = points[points.size - 1]
        if (points.size > 1 && toNext < step) {
            line.add(Point(last.lon, last.lat, last.time.toDouble()))
        }
        val result = ArrayList<Point>(line.size + 2 * window)
        repeat(window) { result.add(line[0]) }
        result.addAll(line)
        repeat(window) { result.add(line[line.size - 1]) }
        return result
    }

    /**
     * Gives every point of [track] without a time one: interpolated by distance between the
     * nearest timed points before and after, the nearest one's time at the ends, the track's start
     * time when no point has a time.
     */
    @JvmStatic
    fun fillMissingTimes(track: TrackRecord) {
        val points = track.locations
        val timed = points.indices.filter { points[it].time > 0L }
        if (timed.isEmpty()) {
            val start = if (track.startTime > 0L) track.startTime else 0L
            points.forEach { it.time = start }
            return
        }
        for (i in 0 until timed[0]) {
            points[i].time = points[timed[0]].time
        }
        for (i in timed[timed.size - 1] + 1 until points.size) {
            points[i].time = points[timed[timed.size - 1]].time
        }
        for (k in 1 until timed.size) {
            val from = timed[k - 1]
            val to = timed[k]
            if (to - from < 2) {
                continue
            }
            // distances along the line from the timed point before
            val dist = DoubleArray(to - from + 1)
            for (i in from + 1..to) {
                val a = points[i - 1]
                val b = points[i]
                dist[i - from] = dist[i - from - 1] + Geodesy.distance(a.lon, a.lat, b.lon, b.lat)
            }
            val t0 = points[from].time
            val t1 = points[to].time
            val total = dist[to - from]
            for (i in from + 1 until to) {
                val f = if (total > 0.0) dist[i - from] / total else (i - from).toDouble() / (to - from)
                points[i].time = t0 + ((t1 - t0) * f).toLong()
            }
        }
    }
}
