/*
 * Draws each marked part of a track as a dotted line beside the track, puts a marker at the start
 * of each part, and reports taps that hit a marker or a dotted line. Items are built once from
 * `source.pairs()`, each pairing a segment with a range of track point indexes. `pathItems` keeps
 * only the items whose zoom window contains the current zoom. Drawing and hit-testing turn range
 * indexes into screen positions through `layer.findIndex`, `layer.drawX`/`drawY` and
 * `layer.offset`. The dotted style painter is shared by every instance.
 */
package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import o.SegmentInfo.TrackSegment

class PathOverlay(
    val layer: TrackMarksLayer,
    private val source: SegmentInfo,
) : MapItemLayer() {

    private inner class PathItem(
        val segment: TrackSegment,
        val range: Segments<TrackSegment>.Range,
    ) {
        /**
         * This `Track` is the object drawn as the marker and returned in every hit for this item.
         */
        val track: Track = Track.create(segment, layer.track, range.start())

        // Line geometry used for hit-testing; only for line segments spanning more than one point
        val geometry: Geometry? = if (segment.type() != SegmentType.LINE || range.end() <= range.start()) null
            else layer.track.points.subList(range.start(), range.end() + 1).toGeometry()
    }

    /**
     * Each pair is destructured as (range, segment), the reverse of the `PathItem` constructor
     * order.
     */
    private val items = source.pairs().map {
            (segments, origin) -> PathItem(origin, segments)
    }

    override fun isVisible(): Boolean = when(layer.receiverKind) {
        // In BASIC mode, the route or track preference applies depending on `isRoutePlanner`.
        TrackMarksLayer.ReceiverKind.BASIC -> if (layer.isRoutePlanner) App.prefs().routeVisible()
                else App.prefs().trackVisible()
        TrackMarksLayer.ReceiverKind.ROUTE_PLANNER -> App.prefs().planner()
    }

    fun onSizeChanged(width: Float, height: Float, isFirst: Boolean) {

    }

    override fun draw(canvas: Canvas, w: Int, h: Int) {
        if (!layer.isReady() || layer.measureState().viewport().isEmpty()) return

        // Only line segments with more than one point are drawn, the same rule that decides
        // whether `geometry` is built.
        val items = pathItems().filter { it.segment.type() == SegmentType.LINE }
            .filter { it.range.end() > it.range.start() }
            
        if (items.isEmpty()) return

        // Both widths are in pixels and only feed the side offset below.
        val textSide = layer.painter.widthPixels(layer.getMapContent())
        val lineSide = defaultStyle().widthPixels(layer.getMapContent())

        items.forEach {
            val startIndex = layer.findIndex(it.range.start(), true)
            val endIndex = layer.findIndex(it.range.end(), true)

            // If the mapped start is not before the mapped end, fewer than two points remain, so
            // the item is skipped.
            if (startIndex >= endIndex) return@forEach
            // The array holds flat x,y pairs: startIndex 3 and endIndex 5 give [x3, y3, x4, y4,
            // x5, y5].
            val positions = FloatArrayList().apply {
                add(layer.drawX[startIndex].toFloat() + layer.offset[0])
                add(layer.drawY[startIndex].toFloat() + layer.offset[1])
                for (idx in (startIndex + 1)..endIndex) {
                    add(layer.drawX[idx].toFloat() + layer.offset[0])
                    add(layer.drawY[idx].toFloat() + layer.offset[1])
                }
            }.toFloatArray()
            
            // Shift the dotted path beside the track line by half of both line widths plus 1dp
            val offset = lineSide / 2f + textSide / 2f + ScreenMetrics.dpToPx(1f)
            val path = TrackPathPainter.offsetPoints(positions, offset)

            // The path is rebuilt from the shifted flat array, which holds `path.size / 2` points.
            val scaled = TrackPath(false).apply {
                moveTo(path[0], path[1], null, null)
                for (idx in 1 until path.size / 2) {
                    lineTo(path[idx * 2], path[idx * 2 + 1], null)
                }
            }

            // The painter is shared, so each item's colour is set just before its own draw.
            defaultStyle().apply {
                drawStyle().color = it.segment.style().colorIndex()
                draw(canvas, scaled)
            }
        }
    }

    public override fun drawOverlay(canvas: Canvas, transform: ViewportTransform) {
        if (!layer.isReady()) return
        val items = pathItems()
        if (items.isEmpty()) return
        val renderer = CanvasRenderer()

        renderer.bind(canvas, true, null)
        // Each item's start point is mapped through `transform` in the reused buffer before its
        // marker is drawn there.
        items.forEach {
            val point0 = layer.findIndex(it.range.start(), true)
            pointBuffer[0] = layer.drawX[point0].toFloat() + layer.offset[0]
            pointBuffer[1] = layer.drawY[point0].toFloat() + layer.offset[1]
            transform.mapPoints(pointBuffer)
            renderer.draw(it.track, 
                if (it.track.isHovered()) CanvasRenderer.DrawMode.ON_HOVER else CanvasRenderer.DrawMode.NORMAL,
                pointBuffer[0], pointBuffer[1])
        }
    }

    /**
     * A marker hit is checked first, and the line geometry only if that fails, so each item adds
     * at most one match.
     */
    override fun collectHits(res: MutableList<FeatureQuery.Match>, mp: RectF, kind: Kind) {
        pathItems().forEach {
            val ep = layer.findIndex(it.range.start(), true)
            if (HitTest.isMarkerHit(it.track, mp, layer.drawX[ep].toFloat() + layer.offset[0], layer.drawY[ep].toFloat() + layer.offset[1], 
                TrackMarksLayer.renderer.iconSize(), true)) {
                    res.add(FeatureQuery.Match(layer.getLayerIndex(), it.track, this))
            } else if (it.geometry != null && it.geometry.intersects(toGeometry(mp))) {
                res.add(FeatureQuery.Match(layer.getLayerIndex(), it.track, this))
            }
        }
    }

    /** Adds the marked parts of the track a tap in [area] hits to [results] (as [collectHits]). */
    @Suppress("UNCHECKED_CAST")
    fun collectTapped(results: MutableList<FeatureQuery.Hit>, area: RectF, cause: MapItemLayer.RedrawCause) {
        collectHits(results as MutableList<FeatureQuery.Match>, area, cause as MapItemLayer.Kind)
    }

    private fun pathItems(): List<PathItem> {
        // With zoomLevel 14 the zoom is 6, so an item is kept when minZoom <= 6 <= maxZoom.
        val zoom = MapItemLayer.zoomLevel - ZOOM_OFFSET
        return items.filter { zoom >= it.segment.minZoom() && zoom <= it.segment.maxZoom() }
    }

    /**
     * This buffer is overwritten for every item, so `drawOverlay` needs no new array per marker.
     */
    private val pointBuffer = FloatArray(2)


    companion object {
        const val ZOOM_OFFSET = 8
        // The painter is built on first use: a 4-wide, rounded, black dotted line.
        private val lazyStyle = lazy {
            TrackPathPainter(LineStyle().apply {
                setWidth(4f)
                setRounded(true)
                setColor(Color.BLACK)
                visible = true
                setPattern(LineStyle.Pattern.DOTTED)

            })
        }

        private fun defaultStyle(): TrackPathPainter = lazyStyle.value
    }

}
