package o

import android.graphics.Color

/**
 * Values of one line of a chart: [ys] over [xs] (same length), with its colours.
 *
 * @property id ID of the value shown (an [AxisValue] ID)
 * @property leftAxis the line belongs to the left Y axis
 */
class ChartDataSet(
    val id: Int,
    val xs: FloatArray,
    val ys: FloatArray,
    val leftAxis: Boolean
) {

    /** Where the line is aligned when it's shorter than the visible part of the chart. */
    enum class Alignment {
        AT_START,
        AT_END
    }

    var lineColor: Int = Color.BLUE

    /** Colour under the line; transparent for none. */
    var fillColor: Int = Color.TRANSPARENT

    var alignment: Alignment = Alignment.AT_START

    val size: Int
        get() = xs.size

    // Float.MAX_VALUE marks a point without a value (TrackChart's data)
    fun minY(): Float = ys.filter { it != Float.MAX_VALUE }.minOrNull() ?: 0f

    fun maxY(): Float = ys.filter { it != Float.MAX_VALUE }.maxOrNull() ?: 0f
}

/**
 * One value a chart axis can show.
 *
 * @property id ID of the value (0 for none)
 * @property title title of the value
 */
class AxisValue(private val id: Long, val title: String) {

    fun getId(): Long = id

    override fun toString(): String = title
}
