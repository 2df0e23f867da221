package o

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.dradenia.locus.core.R

/**
 * Chart of a track: one or two values (left and right Y axis) over the distance or the time of
 * its points, with a marker the user places by touch, zoom and a "whole track" (one to one) mode.
 *
 * @param track track to show
 * @param touchListener told of each touch of the chart (after the marker moved)
 */
class ChartRenderer2(
    private val track: Catalog2,
    private val touchListener: View.OnTouchListener?
) {

    /**
     * Hooks of [createChart].
     */
    interface ChartListener {

        /** A view to show with the chart, or `null`. */
        fun getExtraView(): View?

        /** Called for each line before it is drawn (colours, alignment). */
        fun onPrepareDataSet(e: ChartDataSet)
    }

    /**
     * Marker placed on the chart: its position per line ([getPosition] of line 0 is the X and Y
     * of the left line).
     */
    inner class Marker {

        internal var x: Float = Float.NaN

        /** X and Y of the marker on line [index], `null` while no marker is placed. */
        fun getPosition(index: Int): FloatArray? {
            if (x.isNaN()) return null
            val set = dataSets.getOrNull(index) ?: return floatArrayOf(x, 0f)
            return floatArrayOf(x, valueAt(set, x))
        }
    }

    private val marker = Marker()
    // the first commit's chart data of the track: its axes, series and waypoint markers
    private val chart = TrackChart(TrackChart.Source.CHART)
    private val dataSets = ArrayList<ChartDataSet>()
    private var view: ChartView? = null

    private var axisX = 0
    private var lastLocation: TrackPoint? = null
    private var showWaypoints = true

    // visible part of the X axis; NaN for the whole track
    private var visibleStart = Float.NaN
    private var visibleEnd = Float.NaN
    private var oneToOne = true

    fun getMarker(): Marker = marker

    fun setAxisX(axis: Int) {
        axisX = axis
        chart.setAxisX(axis)
    }

    fun setAxisY1(value: Int) {
        chart.leftId = value
    }

    fun setAxisY2(value: Int) {
        chart.rightId = value
    }

    fun setLastLocation(loc: TrackPoint?) {
        lastLocation = loc
    }

    fun setShowWaypoints(show: Boolean) {
        showWaypoints = show
    }

    /** The chart's view, once [createChart] created it. */
    fun getView(): View? = view

    /**
     * Values the left ([left]) or right Y axis can show for this track (the chart's menu of
     * values): those the track has data for; the right axis also offers none.
     */
    fun getAxisValues(left: Boolean): List<AxisValue> =
        chart.getMenuItemsFor(left).filter { it.id == 0L || it.value }
            .map { AxisValue(it.id, it.title.toString()) }

    /**
     * Builds the lines of the current axes; [listener] prepares each. Returns `false` when the
     * left axis has no data (nothing to draw).
     */
    fun createChart(listener: ChartListener): Boolean {
        dataSets.clear()
        chart.setTrack(track, false, true)
        val state = chart.getSelectionState()
        if (state == 0) return false
        val xs = values(chart.getAxisData())
        dataSets.add(ChartDataSet(chart.leftId, xs, values(chart.getLeftData()!!), true).also { listener.onPrepareDataSet(it) })
        if (state == 2) {
            dataSets.add(ChartDataSet(chart.rightId, xs, values(chart.getRightData()!!), false).also {
                listener.onPrepareDataSet(it)
                it.lineColor = Color.rgb(0xE6, 0x51, 0x00)
                it.fillColor = Color.TRANSPARENT
            })
        }
        lastLocation?.let { placeMarkerAt(it) }
        val v = view ?: ChartView(AppContext.get()).also { view = it }
        (v.parent as? android.view.ViewGroup)?.removeView(v)
        v.invalidate()
        return true
    }

    /** Switches between the whole track and the zoomed part. */
    fun toggleOneToOne() {
        oneToOne = !oneToOne
        if (oneToOne) {
            visibleStart = Float.NaN
            visibleEnd = Float.NaN
        }
        view?.invalidate()
    }

    fun zoomIn() = zoom(0.5f)

    fun zoomOut() = zoom(2f)

    /** Shows the end of the track (a recorded track grows there). */
    fun scrollToEnd() {
        val xs = dataSets.firstOrNull()?.xs ?: return
        if (xs.isEmpty() || visibleStart.isNaN()) return
        val width = visibleEnd - visibleStart
        visibleEnd = xs.last()
        visibleStart = visibleEnd - width
        view?.invalidate()
    }

    /** Places the marker at the point of the track nearest to [loc]. */
    fun showLocation(loc: TrackPoint?) {
        if (loc == null) return
        placeMarkerAt(loc)
        view?.invalidate()
    }

    fun saveState(b: Bundle) {
        b.putFloat(KEY_START, visibleStart)
        b.putFloat(KEY_END, visibleEnd)
        b.putFloat(KEY_MARKER, marker.x)
        b.putBoolean(KEY_ONE_TO_ONE, oneToOne)
    }

    fun restoreState(b: Bundle) {
        visibleStart = b.getFloat(KEY_START, Float.NaN)
        visibleEnd = b.getFloat(KEY_END, Float.NaN)
        marker.x = b.getFloat(KEY_MARKER, Float.NaN)
        oneToOne = b.getBoolean(KEY_ONE_TO_ONE, true)
        view?.invalidate()
    }

    // DATA

    private fun values(data: ChartData): FloatArray = FloatArray(chart.pointCount) { data.valueAt(it) }

    private fun placeMarkerAt(loc: Location2) {
        val pts = track.locations
        var best = -1
        var bestDist = Double.MAX_VALUE
        for (i in pts.indices) {
            val d = PointUtils.distance(pts[i], loc)
            if (d < bestDist) {
                bestDist = d
                best = i
            }
        }
        if (best < 0) return
        // the chart holds a point more after each split of the track (TrackChart.Source.CHART)
        val index = best + track.splitIndices.count { it > 0 && it < pts.size - 1 && it < best }
        if (index < chart.pointCount) marker.x = chart.getAxisData().valueAt(index)
    }

    private fun valueAt(set: ChartDataSet, x: Float): Float {
        if (set.size == 0) return 0f
        var i = 0
        while (i < set.size - 1 && set.xs[i + 1] <= x) i++
        return set.ys[i]
    }

    private fun zoom(factor: Float) {
        val xs = dataSets.firstOrNull()?.xs ?: return
        if (xs.isEmpty()) return
        oneToOne = false
        val start = if (visibleStart.isNaN()) xs.first() else visibleStart
        val end = if (visibleEnd.isNaN()) xs.last() else visibleEnd
        val center = if (marker.x.isNaN()) (start + end) / 2f else marker.x
        val half = ((end - start) * factor / 2f).coerceAtMost((xs.last() - xs.first()) / 2f)
        visibleStart = (center - half).coerceAtLeast(xs.first())
        visibleEnd = (visibleStart + 2f * half).coerceAtMost(xs.last())
        view?.invalidate()
    }

    /**
     * View drawing the lines; a touch places the marker.
     */
    private inner class ChartView(context: Context) : View(context) {

        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = ScreenMetrics.dpToPx(2f)
        }
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        private val markerPaint = Paint().apply {
            color = Color.RED
            strokeWidth = ScreenMetrics.dpToPx(1f)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val first = dataSets.firstOrNull() ?: return
            if (first.size == 0 || width == 0 || height == 0) return
            val xMin = if (visibleStart.isNaN()) first.xs.first() else visibleStart
            val xMax = if (visibleEnd.isNaN()) first.xs.last() else visibleEnd
            val xRange = (xMax - xMin).takeIf { it > 0f } ?: 1f
            for (set in dataSets) {
                val yMin = set.minY()
                val yRange = (set.maxY() - yMin).takeIf { it > 0f } ?: 1f
                // a line narrower than the visible part starts at the end when aligned so
                val shift = if (set.alignment == ChartDataSet.Alignment.AT_END && set.xs.last() < xMax)
                    xMax - set.xs.last() else 0f
                val path = Path()
                var start = true
                for (i in 0 until set.size) {
                    // a point without a value (a gap of the chart's data) breaks the line
                    if (set.ys[i] == Float.MAX_VALUE) {
                        start = true
                        continue
                    }
                    val px = (set.xs[i] + shift - xMin) / xRange * width
                    val py = height - (set.ys[i] - yMin) / yRange * height
                    if (start) path.moveTo(px, py) else path.lineTo(px, py)
                    start = false
                }
                if (set.fillColor != Color.TRANSPARENT) {
                    val fill = Path(path)
                    fill.lineTo((set.xs.last() + shift - xMin) / xRange * width, height.toFloat())
                    fill.lineTo((set.xs.first() + shift - xMin) / xRange * width, height.toFloat())
                    fill.close()
                    fillPaint.color = set.fillColor
                    fillPaint.alpha = 60
                    canvas.drawPath(fill, fillPaint)
                }
                linePaint.color = set.lineColor
                canvas.drawPath(path, linePaint)
            }
            if (showWaypoints) {
                for (m in chart.markers) {
                    val x = if (axisX == 0) m.distance else m.minutes
                    if (x < 0f) continue
                    val wx = (x - xMin) / xRange * width
                    canvas.drawLine(wx, height - ScreenMetrics.dpToPx(8f), wx, height.toFloat(), markerPaint)
                }
            }
            if (!marker.x.isNaN()) {
                val mx = (marker.x - xMin) / xRange * width
                canvas.drawLine(mx, 0f, mx, height.toFloat(), markerPaint)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val first = dataSets.firstOrNull() ?: return false
            if (first.size == 0 || width == 0) return false
            val xMin = if (visibleStart.isNaN()) first.xs.first() else visibleStart
            val xMax = if (visibleEnd.isNaN()) first.xs.last() else visibleEnd
            marker.x = xMin + (event.x / width) * (xMax - xMin)
            invalidate()
            touchListener?.onTouch(this, event)
            return true
        }
    }

    companion object {
        private const val KEY_START = "chart_visible_start"
        private const val KEY_END = "chart_visible_end"
        private const val KEY_MARKER = "chart_marker"
        private const val KEY_ONE_TO_ONE = "chart_one_to_one"
    }
}
