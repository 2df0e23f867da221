package o

/**
 * Values of one series of a track chart ([TrackChart]), one a track point; [Float.MAX_VALUE]
 * marks a point without a value (a gap).
 */
class ChartData {

    /** How strongly [smooth] evens the values out. */
    enum class Smoothing(val meters: Double) {
        /** Mean of the values within 25 m of a point (by the distance along the track). */
        LIGHT(25.0)
    }

    private var values = FloatArray(0)

    fun size(): Int = values.size

    /** `true` when the series holds a value for at least one point. */
    fun hasData(): Boolean = values.any { it != Float.MAX_VALUE }

    fun clear() {
        values = FloatArray(0)
    }

    /** Grows (new points hold 0) or cuts the values to [count] points. */
    fun resize(count: Int) {
        values = values.copyOf(count)
    }

    fun valueAt(index: Int): Float = values[index]

    /** Same as [valueAt] (the chart renderer reads the values so). */
    operator fun get(index: Int): Float = values[index]

    /** The values themselves. */
    fun values(): FloatArray = values

    /** `true` once the series holds points. */
    fun isReady(): Boolean = values.isNotEmpty()

    /** Least value, gaps left out (0 without values). */
    fun getMin(): Float = values.filter { it != Float.MAX_VALUE }.minOrNull() ?: 0f

    /** Greatest value, gaps left out (0 without values). */
    fun getMax(): Float = values.filter { it != Float.MAX_VALUE }.maxOrNull() ?: 0f

    fun setValue(index: Int, value: Float) {
        values[index] = value
    }

    /** Index of the first point whose value reaches [v] (values rising along the track), -1 if none. */
    fun indexOf(v: Float): Int = values.indexOfFirst { it != Float.MAX_VALUE && it >= v }

    /** Index of the point whose value is nearest to [v], -1 if there is none. */
    fun nearestIndex(v: Float): Int {
        var best = -1
        var bestDiff = Float.MAX_VALUE
        for (i in values.indices) {
            if (values[i] == Float.MAX_VALUE) continue
            val diff = Math.abs(values[i] - v)
            if (diff < bestDiff) {
                bestDiff = diff
                best = i
            }
        }
        return best
    }

    /**
     * Evens the values out: each value becomes the mean of the values whose points lie within
     * [smoothing]'s distance of its point; [distances] are the points' distances along the track
     * in metres. Gaps stay gaps.
     */
    fun smooth(smoothing: Smoothing, distances: FloatArray) {
        val count = minOf(values.size, distances.size)
        val result = values.copyOf()
        var from = 0
        for (i in 0 until count) {
            if (values[i] == Float.MAX_VALUE) continue
            while (distances[i] - distances[from] > smoothing.meters) from++
            var sum = 0.0
            var n = 0
            var j = from
            while (j < count && distances[j] - distances[i] <= smoothing.meters) {
                if (values[j] != Float.MAX_VALUE) {
                    sum += values[j]
                    n++
                }
                j++
            }
            result[i] = (sum / n).toFloat()
        }
        values = result
    }
}
