package o

/**
 * Splits a track into intervals of equal distance (or time) and sums up each interval.
 *
 * @param type what the length of an interval measures
 * @param interval length of one interval: metres for [Type.DISTANCE], seconds for [Type.TIME]
 */
class IntervalsAction(private val type: Type, private val interval: Float) {

    enum class Type {
        DISTANCE,
        TIME
    }

    /**
     * One interval of a track.
     *
     * @property index number of the interval, from 1
     * @property startIndex index of its first point in the track
     * @property endIndex index of its last point
     * @property distance its length in metres
     * @property time its duration in milliseconds
     * @property ascent sum of the altitude gains in metres
     * @property descent sum of the altitude losses in metres
     */
    class TrackInterval(
        val index: Int,
        val startIndex: Int,
        val endIndex: Int,
        val distance: Double,
        val time: Long,
        val ascent: Double,
        val descent: Double
    ) {
        /** Average speed in metres per second, 0 without time. */
        val speed: Double
            get() = if (time > 0L) distance / (time / 1000.0) else 0.0
    }

    private val list = ArrayList<TrackInterval>()

    /** Computes the intervals of [track]; the last one may be shorter. */
    fun apply(track: TrackRecord?) {
        list.clear()
        val pts = track?.locations ?: return
        if (pts.size < 2 || interval <= 0f) return
        var start = 0
        var dist = 0.0
        var up = 0.0
        var down = 0.0
        for (i in 1 until pts.size) {
            val a = pts[i - 1]
            val b = pts[i]
            dist += PointUtils.distance(a, b)
            if (a.hasAltitude() && b.hasAltitude()) {
                val d = b.altitude - a.altitude
                if (d > 0) up += d else down -= d
            }
            val length = if (type == Type.DISTANCE) dist else (b.time - pts[start].time) / 1000.0
            if (length >= interval || i == pts.size - 1) {
                list.add(TrackInterval(list.size + 1, start, i, dist,
                    pts[i].time - pts[start].time, up, down))
                start = i
                dist = 0.0
                up = 0.0
                down = 0.0
            }
        }
    }

    /** Intervals of the last [apply]. */
    fun getList(): List<TrackInterval> = list
}

/**
 * Interval lengths of the track screen's intervals page.
 */
object TrackIntervals {

    private const val KEY_DISTANCE = "KEY_F_TRACK_INTERVAL_DISTANCE"

    /** Interval distance used before the user picks one: 1 km. */
    private const val DEFAULT_DISTANCE = 1000f

    /** Preset interval distances in metres. */
    private val VALUES = listOf(200f, 500f, 1000f, 2000f, 5000f, 10000f)

    fun readUserIntervalDistance(): Float = AppSettings.getFloat(KEY_DISTANCE, DEFAULT_DISTANCE)

    fun setUserIntervalDistance(distance: Float) {
        AppSettings.put(KEY_DISTANCE, distance)
    }

    fun getIntervalValues(): List<Float> = VALUES

    /** [meters] as text: "500 m", "2 km". */
    fun formatInterval(meters: Float): String =
        if (meters >= 1000f && meters % 1000f == 0f) "${(meters / 1000f).toInt()} km"
        else "${meters.toInt()} m"

    /**
     * Shows [item] of [track] on the map: the map is centred on the interval's middle point.
     */
    fun openOnMap(track: TrackRecord?, intervals: List<IntervalsAction.TrackInterval>, item: IntervalsAction.TrackInterval) {
        val pts = track?.locations ?: return
        if (item !in intervals || item.endIndex >= pts.size) return
        AppContext.mapContent().setCenter(pts[(item.startIndex + item.endIndex) / 2])
    }
}
