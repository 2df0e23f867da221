package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF

class PathOverlay(
    val layer: TrackMarksLayer,
    private val source: PathSource,
) : MapItemLayer() {

    private inner class PathItem(
        val segment: TrackSegment,
        val range: Segments<TrackSegment>.Range,
    ) {
        val track: ProfileRecord = ProfileRecord.create(segment, layer.markers(), range.start())

        // Line geometry used for hit-testing; only for line segments spanning more than one point
        val geometry: Geometry? = if (segment.type() != SegmentType.LINE || range.end() <= range.start()) null
            else layer.markers().points().subList(range.start(), range.end() + 1).convert()
    }

    /**
     * Each pair destructures as (range, segment), so the arguments are swapped to match PathItem's
     * order.
     */
    private val items = source.pairs().map {
            (segments, origin) -> PathItem(origin, segments)
    }

    override fun isVisible(): Boolean = when(layer.mode()) {
        TrackMarksLayer.Mode.BASIC -> if (layer.isRoutePlanner) App.prefs().routeVisible()
                else App.prefs().trackVisible()
        TrackMarksLayer.Mode.ROUTE_PLANNER -> App.prefs().planner()
    }

    override fun onSizeChanged(width: Float, height: Float, isFirst: Boolean) {

    }

    override fun draw(canvas: Canvas, w: Int, h: Int) {
        if (!layer.isReady() || measureState().viewport().isEmpty()) return

        // Same condition as for geometry: line segments spanning more than one point.
        val items = pathItems().filter { it.segment.type() == SegmentType.LINE }
            .filter { it.range.end() > it.range.start() }
            
        if (items.isEmpty()) return

        val textSide = layer.labelStyle().widthFor(measureState())
        val lineSide = defaultStyle().widthFor(measureState())

        items.forEach {
            val startIndex = layer.pointIndex(it.range.start(), true)
            val endIndex = layer.pointIndex(it.range.end(), true)

            // A path needs at least two points, so items whose mapped indices do not advance are
            // skipped.
            if (startIndex >= endIndex) return@forEach
            // Coordinates are interleaved as x, y from startIndex through endIndex inclusive;
            // indices 3 to 5 give 6 floats.
            val positions = FloatArrayList().apply {
                add(layer.xs[startIndex].toFloat() + layer.offset[0])
                add(layer.ys[startIndex].toFloat() + layer.offset[1])
                for (idx in (startIndex + 1)..endIndex) {
                    add(layer.xs[idx].toFloat() + layer.offset[0])
                    add(layer.ys[idx].toFloat() + layer.offset[1])
                }
            }.toArray()
            
            // Shift the dotted path beside the track line by half of both line widths plus 1dp
            val offset = lineSide / 2f + textSide / 2f + ScreenMetrics.dpToPx(1f)
            val path = PathStyle.offset(positions, offset)

            val scaled = TrackPath(false).apply {
                moveTo(path[0], path[1], null, null)
                // The offset path holds x, y pairs, so pair idx sits at idx * 2 and idx * 2 + 1.
                for (idx in 1 until path.size / 2) {
                    lineTo(path[idx * 2], path[idx * 2 + 1], null)
                }
            }

            defaultStyle().apply {
                // The style is shared by all items and instances, so its colour is set again
                // before every draw.
                paint().color = it.segment.style().colorIndex()
                draw(canvas, scaled)
            }
        }
    }

    override fun drawOverlay(canvas: Canvas, transform: ViewportTransform) {
        if (!layer.isReady()) return
        val items = pathItems()
        if (items.isEmpty()) return
        val renderer = CanvasRenderer()

        renderer.begin(canvas, true, null)
        items.forEach {
            val point0 = layer.pointIndex(it.range.start(), true)
            points[0] = layer.xs[point0].toFloat() + layer.offset[0]
            points[1] = layer.ys[point0].toFloat() + layer.offset[1]
            transform.transform(points)
            renderer.draw(it.track, 
                if (it.track.isHovered()) CanvasRenderer.Mode.ON_HOVER else CanvasRenderer.Mode.NORMAL,
                points[0], points[1])
        }
    }

    override fun collectHits(res: MutableList<FeatureQuery.Match>, mp: RectF, kind: Kind) {
        pathItems().forEach {
            val ep = layer.pointIndex(it.range.start(), true)
            // The start marker is tested first; line geometry is checked only when it misses, so
            // each item adds at most one match.
            if (HitTester.hits(it.track, mp, layer.xs[ep].toFloat() + layer.offset[0], layer.ys[ep].toFloat() + layer.offset[1], 
                TrackMarksLayer.DISPLAY.settings().displayScale(), true)) {
                    res.add(FeatureQuery.Match(layer(), it.track, this))
            } else if (it.geometry != null && GeometryUtils3.intersects(it.geometry, rectGeometry(mp))) {
                res.add(FeatureQuery.Match(layer(), it.track, this))
            }
        }
    }

    private fun pathItems(): List<PathItem> {
        // An item is drawn only when this zoom lies within its min and max zoom, both bounds
        // inclusive.
        val zoom = ZOOM_BASE - ZOOM_OFFSET
        return items.filter { zoom >= it.segment.minZoom() && zoom <= it.segment.maxZoom() }
    }

    /**
     * Scratch buffer reused for each item in drawOverlay and transformed in place.
     */
    private val points = FloatArray(2)


    companion object {
        const val ZOOM_OFFSET = 8
        private val lazyStyle = lazy {
            PathStyle(LineStyle().apply {
                setWidth(4f)
                setRounded(true)
                setColor(Color.BLACK)
                setVisible(true)
                setPattern(LineStyle.Pattern.DOTTED)

            })
        }

        private fun defaultStyle(): PathStyle = lazyStyle.value
    }

}
