package o

/**
 * Picks the point of a track at which the distance (metres) or time (milliseconds) covered from
 * its start reaches [target]; points are offered in order. Across a break (a point that starts a
 * new part) nothing is covered.
 */
class PointPicker(private val metric: Metric, private val target: Double) {

    enum class Metric { DISTANCE, TIME }

    class Result(val points: List<Location2>)

    private var wanted = 1
    private val picked = ArrayList<Location2>()
    private var covered = 0.0
    private var previous: Location2? = null

    /** Starts over; [count] points are to be picked. */
    fun init(count: Int) {
        wanted = count
        picked.clear()
        covered = 0.0
        previous = null
    }

    /**
     * Offers the next [point] of part [part]; [newPart] marks the first point after a break.
     * Returns false once enough points are picked.
     */
    fun offer(point: Location2, part: Int, newPart: Boolean): Boolean {
        val last = previous
        if (last != null && !newPart) {
            covered += when (metric) {
                Metric.DISTANCE -> GeoMath.distance(last, point)
                Metric.TIME -> (point.time - last.time).toDouble()
            }
        }
        previous = point
        if (covered >= target) picked.add(point)
        return picked.size < wanted
    }

    /** The picked points; when the target was not reached, the last point offered. */
    fun result(): Result? = Result(if (picked.isEmpty()) listOfNotNull(previous) else ArrayList(picked))
}
