package o

/*
 * Stand-in for the chart library the weather screen draws its day's temperatures with
 * (MPAndroidChart's LineChart and its parts; the library is not on the build's classpath).
 * A plain view that draws the line of one data set and tells its listener which point is
 * highlighted; only the settings the app makes are kept.
 */

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.data.Entry

/** Text of an axis value. */
abstract class ValueFormatter {
    abstract fun getFormattedValue(value: Float): String
}

/** Offset of an entry's icon from its point. */
class PointOffset(val x: Float, val y: Float)

/** A highlighted point: its x and its data set. */
class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)

/** Listener of the highlighted point. */
interface OnChartValueSelectedListener {
    fun onValueSelected(entry: Entry, highlight: Highlight)
    fun onNothingSelected()
}

/** Settings of a chart part that can be shown or hidden. */
open class ChartComponent {
    var isEnabled = true
        private set
    var textColor = 0
        private set

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    fun setTextColor(color: Int) {
        textColor = color
    }
}

/** An y axis. */
class YAxis : ChartComponent() {
    var valueFormatter: ValueFormatter? = null
}

/** The x axis. */
class XAxis : ChartComponent() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    var position = XAxisPosition.TOP
}

/** The points of one line and how it is drawn. */
class LineDataSet(val entries: List<Entry>, val label: String?) {
    enum class Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    var mode = Mode.LINEAR
    var lineWidth = 1f
    var highlightLineWidth = 0.5f
    private var drawValues = true
    private var drawCircles = true
    var color = 0
    private var drawFilled = false
    var fillColor = 0
    var iconsOffset = PointOffset(0f, 0f)

    fun setDrawValues(draw: Boolean) {
        drawValues = draw
    }

    fun setDrawCircles(draw: Boolean) {
        drawCircles = draw
    }

    fun setDrawFilled(draw: Boolean) {
        drawFilled = draw
    }
}

/** The data sets of a chart. */
class LineData {
    val dataSets = ArrayList<LineDataSet>()

    fun addDataSet(set: LineDataSet) {
        dataSets.add(set)
    }
}

/** A line chart. */
class LineChart(context: Context) : View(context) {

    private var data: LineData? = null
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val xAxis = XAxis()
    val legend = ChartComponent()
    private var listener: OnChartValueSelectedListener? = null
    private var gridBackgroundColor = 0
    private var touchEnabled = true
    private var dragEnabled = true
    private var scaleEnabled = true
    private var pinchZoom = false
    private var doubleTapToZoom = true
    private var highlightPerDrag = true
    private var highlightPerTap = true

    /** Point highlighted now, `null` for none. */
    var highlighted: Highlight? = null
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.style = Paint.Style.STROKE }

    fun setData(data: LineData) {
        this.data = data
        invalidate()
    }

    fun getData(): LineData? = data

    fun setGridBackgroundColor(color: Int) {
        gridBackgroundColor = color
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        pinchZoom = enabled
    }

    fun setDoubleTapToZoomEnabled(enabled: Boolean) {
        doubleTapToZoom = enabled
    }

    fun setHighlightPerDragEnabled(enabled: Boolean) {
        highlightPerDrag = enabled
    }

    fun setHighlightPerTapEnabled(enabled: Boolean) {
        highlightPerTap = enabled
    }

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener?) {
        this.listener = listener
    }

    /** Highlight the point at [x] of data set [dataSetIndex] and tell the listener. */
    fun highlightValue(x: Float, dataSetIndex: Int) {
        val set = data?.dataSets?.getOrNull(dataSetIndex)
        val entry = set?.entries?.minByOrNull { Math.abs(it.x - x) }
        if (entry == null) {
            highlighted = null
            listener?.onNothingSelected()
        } else {
            val h = Highlight(entry.x, entry.y, dataSetIndex)
            highlighted = h
            listener?.onValueSelected(entry, h)
        }
        invalidate()
    }

    private fun bounds(): FloatArray? {
        val entries = data?.dataSets?.flatMap { it.entries } ?: return null
        if (entries.isEmpty()) return null
        return floatArrayOf(entries.minOf { it.x }, entries.maxOf { it.x },
            entries.minOf { it.y }, entries.maxOf { it.y })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled || !highlightPerTap) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            val b = bounds() ?: return true
            val x = b[0] + (b[1] - b[0]) * (event.x / width.coerceAtLeast(1))
            highlightValue(x, 0)
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val b = bounds() ?: return
        val w = width.toFloat()
        val h = height.toFloat()
        val dx = (b[1] - b[0]).takeIf { it > 0 } ?: 1f
        val dy = (b[3] - b[2]).takeIf { it > 0 } ?: 1f
        for (set in data?.dataSets ?: emptyList<LineDataSet>()) {
            val path = Path()
            set.entries.forEachIndexed { i, e ->
                val px = (e.x - b[0]) / dx * w
                val py = h - (e.y - b[2]) / dy * h
                if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
            }
            paint.color = set.color
            paint.strokeWidth = set.lineWidth
            canvas.drawPath(path, paint)
        }
    }
}
