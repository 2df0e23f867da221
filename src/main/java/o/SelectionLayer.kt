package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

/**
 * Layer of the map selection: the line (or area) through the selection's points, the points
 * themselves (active points large, helper points between them small, the selected point marked)
 * and the snap of a moved point. It also tells which points lie under a touch.
 */
class SelectionLayer(private val selection: MapSelection) : MapItemLayer() {

    // screen positions of the selection's items, as last drawn
    private var xs = FloatArray(0)
    private var ys = FloatArray(0)

    // snap of the point being moved, drawn until cleared
    private var snap: SnapTracker? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = ScreenMetrics.dpToPx(2f)
    }

    /**
     * Items of the selection under the touch at [x], [y] (screen pixels): the item within the
     * touch radius, else the two items of the segment the touch lies on; empty when none.
     */
    fun findItemRange(x: Float, y: Float): IntArray {
        val radius = ScreenMetrics.dpToPx(TOUCH_RADIUS_DP)
        var nearest = -1
        var nearestDist = Float.MAX_VALUE
        for (i in xs.indices) {
            val d = distance(x, y, xs[i], ys[i])
            if (d <= radius && d < nearestDist) {
                nearest = i
                nearestDist = d
            }
        }
        if (nearest >= 0) {
            return intArrayOf(nearest)
        }
        for (i in 0 until xs.size - 1) {
            if (segmentDistance(x, y, xs[i], ys[i], xs[i + 1], ys[i + 1]) <= radius) {
                return intArrayOf(i, i + 1)
            }
        }
        return IntArray(0)
    }

    /**
     * The active point among the items of [range] (its item index); -2 when the range holds only
     * helper points, -3 when it is empty.
     */
    fun findActivePoint(range: IntArray): Int {
        if (range.isEmpty()) {
            return -3
        }
        for (index in range) {
            val point = selection.content.getItemPoint(index) ?: continue
            if (point.isActive()) {
                return index
            }
        }
        return -2
    }

    /**
     * The point as a record of the map (its name and location), that knows its selection point.
     */
    fun getMapPoint(point: RoutePoint): ProfileRecord =
        ProfileRecord(point.name, point.location).also { it.setExtra("selectionPoint", point) }

    /**
     * Snap of the moved point to draw; null clears it.
     */
    fun setSnap(tracker: SnapTracker?) {
        snap = tracker
    }

    /**
     * The selection changed: the layer is drawn anew.
     */
    fun update(changed: Boolean) {
        invalidate(changed)
    }

    override fun isReadyToDraw(): Boolean = selection.isActive && selection.content.getItemCount() > 0

    override fun drawOverlay(canvas: Canvas, transformer: ViewportTransform) {
        val content = selection.content
        val count = content.getItemCount()
        if (count == 0) {
            xs = FloatArray(0)
            ys = FloatArray(0)
            return
        }
        val newXs = FloatArray(count)
        val newYs = FloatArray(count)
        val path = Path()
        for (i in 0 until count) {
            val point = content.getItemPoint(i) ?: continue
            val p = transformer.geoToScreen(point.location)
            newXs[i] = p.x
            newYs[i] = p.y
            if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
        }
        xs = newXs
        ys = newYs

        val style = selection.options.lineStyle
        val area = selection.selectionType == MapSelection.SelectionType.AREA
        if (area && count > 2) {
            path.close()
            fillPaint.color = style.fillColor
            canvas.drawPath(path, fillPaint)
        }
        if (selection.selectionType != MapSelection.SelectionType.POINT && count > 1) {
            linePaint.color = style.color
            linePaint.strokeWidth = ScreenMetrics.dpToPx(style.width)
            canvas.drawPath(path, linePaint)
        }

        // points over the line
        if (selection.options.showPoints) {
            for (i in 0 until count) {
                val point = content.getItemPoint(i) ?: continue
                val active = point.isActive()
                val radius = ScreenMetrics.dpToPx(if (active) ACTIVE_RADIUS_DP else HELPER_RADIUS_DP)
                pointPaint.color = when {
                    active && content.toPointIndex(i) == selection.selectedPoint -> SELECTED_COLOR
                    active -> style.color
                    else -> Color.argb(160, Color.red(style.color), Color.green(style.color), Color.blue(style.color))
                }
                canvas.drawCircle(newXs[i], newYs[i], radius, pointPaint)
                canvas.drawCircle(newXs[i], newYs[i], radius, outlinePaint)
            }
        }

        // snap of the moved point
        snap?.takeIf { it.isValid }?.let {
            val p = transformer.geoToScreen(it.location)
            canvas.drawCircle(p.x, p.y, ScreenMetrics.dpToPx(SNAP_RADIUS_DP), outlinePaint)
        }
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
    }

    // distance of (x, y) to the segment (x1, y1)-(x2, y2)
    private fun segmentDistance(x: Float, y: Float, x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        val len2 = dx * dx + dy * dy
        if (len2 == 0f) {
            return distance(x, y, x1, y1)
        }
        val t = (((x - x1) * dx + (y - y1) * dy) / len2).coerceIn(0f, 1f)
        return distance(x, y, x1 + t * dx, y1 + t * dy)
    }

    /**
     * State of the route this layer draws: the selection's content, whose [MapSelectionContent.trackIndex]
     * finds the layers of the route's tracks (the item manager looks tracks up through it).
     */
    fun routeState(): MapSelectionContent = selection.content

    companion object {
        private const val TOUCH_RADIUS_DP = 24f
        private const val ACTIVE_RADIUS_DP = 8f
        private const val HELPER_RADIUS_DP = 5f
        private const val SNAP_RADIUS_DP = 12f
        private const val SELECTED_COLOR = Color.RED
    }
}
