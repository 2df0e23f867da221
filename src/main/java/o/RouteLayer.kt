/*
 * Loads one layer's map features and draws them with per-geometry renderers and optional labels.
 * The features are either a fixed set picked by id or those inside a buffered area around the
 * viewport. reload runs under a lock and writes every feature's points into the flat xs/ys arrays.
 * It also creates one GeometryRenderer per leaf geometry, each holding the index of its first
 * point, then converts the arrays to screen coordinates. draw replays those renderers and labels
 * shifted by the current screen offset. The drawPoint, drawLine and drawPolygon callbacks pick
 * rule-based painters for the given zoom. When counts pass fixed thresholds, reload stops early
 * and draw only raises a warning.
 */
package o

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF

class RouteLayer(private val engine: FeatureSource, mapContext: MapContext) : MapObject(), CanvasDrawer {
    private val mapContext: MapContext = mapContext
    private val labelPainter: LabelPainter = LabelPainter(mapContext)
    /**
     * Feature count from the last load; above 10000, isTooFar reports true.
     */
    private var status: Int = 0
    /**
     * Area last queried in viewport mode; no new query runs while the viewport stays inside it.
     */
    private var geometryContainer: GeometryContainer? = null
    /**
     * One slot per geometry point, plus one anchor slot per feature when labels are on; reload
     * converts them to screen coordinates in place.
     */
    private lateinit var xs: DoubleArray
    private lateinit var ys: DoubleArray
    private val lock: Any = Any()

    private var routeResult: RouteResult? = null
    private var idList: IdList? = null
    private val renderers: MutableList<GeometryRenderer> = mutableListOf()
    private val labels: MutableList<LabelEntry> = mutableListOf()

    companion object

    fun setIdList(idList: IdList?) {
        this.idList = idList
    }

    /**
     * Always reports success; oversized results show up through status and isTooFar instead.
     */
    override fun load(): Boolean {
        reload()
        return true
    }

    private fun reload() {
        synchronized(this.lock) {
            status = 0
            val ids = idList
            if (ids != null) {
                // Features picked by id are loaded only once.
                if (routeResult != null) {
                    return
                }
                val result = engine.queryByIds(mapContext, ids)
                routeResult = result
                if (result == null) {
                    return
                }
                status = result.size()
            } else {
                // The last loaded area still covers the viewport, nothing to reload.
                val previous = geometryContainer
                if (previous != null && MapObject.viewportGeometry.within(previous)) {
                    return
                }
                // Example: an 800 by 600 viewport gives dist 700, so the area is the viewport
                // buffered by 87.5.
                val dist = (MapObject.viewportWidth + MapObject.viewportHeight) / 2.0
                val area = GeometryBuffer.buffer(MapObject.viewportGeometry, dist / 8.0, 1, 2)!! as GeometryContainer
                this.geometryContainer = area
                this.status = engine.count(mapContext, area)
                // Above 10000 features no query runs, and isTooFar then ends the reload.
                if (status <= 10000) {
                    routeResult = engine.query(mapContext, area, false)
                }
            }
            if (isTooFar()) {
                return
            }
            routeResult!!.prepare(MapObject.renderState)
            // first becomes the total slot count for xs and ys.
            var first = routeResult!!.pointCount()
            // Labels need a configured attribute and at most 200 features.
            val showLabels = if (mapContext.labelConfig().attributeName().length > 0) {
                routeResult!!.size() <= 200
            } else {
                false
            }
            // Every label takes one extra slot for its anchor point.
            if (showLabels) {
                first += routeResult!!.size()
            }
            var index = 0
            xs = DoubleArray(first)
            ys = DoubleArray(first)
            renderers.clear()
            labels.clear()
            // With no slots, renderers and labels stay empty and draw paints nothing.
            if (first == 0) {
                return
            }
            val isPoint = mapContext.routePointType() === LayerSchema.RoutePointType.POINT ||
                    mapContext.routePointType() === LayerSchema.RoutePointType.MULTIPOINT
            val isLine = mapContext.routePointType() === LayerSchema.RoutePointType.LINESTRING ||
                    mapContext.routePointType() === LayerSchema.RoutePointType.MULTILINESTRING
            // Example with labels on: features of 3 and 4 points fill slots 0..2, anchor 3, then
            // 4..7, anchor 8, so the arrays hold 9 slots.
            for (i4 in 0 until routeResult!!.size()) {
                val feature = routeResult!!.featureAt(i4)
                val geo2 = feature.geometry()
                addGeometry(geo2, index)
                geo2.coordinates().forEach {
                    xs[index] = it.x
                    ys[index] = it.y
                    index++
                }
                if (showLabels) {
                    // Point labels get a negative 10 dp offset; other geometry types use none.
                    val offset = if (isPoint) -ScreenSize.dpToPx(10f) else 0f
                    labels.add(LabelEntry(feature.label(), index, offset))
                    // Lines anchor their label at the middle vertex, e.g. index 2 of 5 points;
                    // other shapes use the centroid.
                    if (isLine) {
                        val some = geo2.coordinates()
                        xs[index] = some[some.size / 2].getX()
                        ys[index] = some[some.size / 2].getY()
                    } else {
                        val centroid = geo2.centroid()
                        xs[index] = centroid.getX()
                        ys[index] = centroid.getY()
                    }
                    index++
                }
            }
            markDirty()
            // Conversion runs after every slot is filled, so renderers and labels read screen
            // coordinates.
            mapView().viewport().toScreen(xs, ys)
        }
    }

    /**
     * Walks nested groups depth first, giving each leaf a renderer whose start index is its first
     * point's slot. Example: a group at slot 4 with children of 3 and 2 points yields renderers at
     * 4 and 7. Children take the group's tag.
     */
    private fun addGeometry(geo: Geometry, start: Int) {
        var index = start
        if (geo is DataGroupNode) {
            (0 until geo.geometryCount()).forEach {
                val child = geo.geometryAt(it)
                child.setTag(geo.tag())
                this.addGeometry(child, index)
                index += child.pointCount()
            }
        } else {
            this.renderers.add(GeometryRenderer(geo, this, index))
        }
    }

    /**
     * True when more than 10000 features were counted or the loaded result has more than 150000
     * points.
     */
    private fun isTooFar(): Boolean {
        if (status <= 10000) {
            val result = routeResult
            if (result != null && result.pointCount() > 150000) {
                return true
            }
            return false
        }
        return true
    }

    /**
     * Clearing the cached area and result makes the next reload query again, in id mode as well.
     */
    public override fun reset(force: Boolean) {
        super.reset(force)
        this.geometryContainer = null as GeometryContainer?
        this.routeResult = null as RouteResult?
    }

    /**
     * Reloads only when a move has finished with a nonzero screen offset.
     */
    protected override fun onMove(screenWidth: Float, screenHeight: Float, finished: Boolean) {
        if (finished) {
            if (screenOffset[0] != 0f || screenOffset[1] != 0f) {
                reload()
            }
        }
    }

    /**
     * Reads under the same lock as reload, so it never sees a half-built result.
     */
    override fun collectGeometries(p: SnapTracker) {
        synchronized(this.lock) {
            routeResult?.also { result ->
                (0 until result.size()).forEach {
                    p.add(routeResult!!.featureAt(it).geometry())
                }
            }
        }
    }

    override fun draw(canvas: Canvas, width: Int, height: Int) {
        // Oversized loads draw nothing and only flag the too-many-items state.
        if (isTooFar()) {
            LabelRenderer.markTooManyItems()
            return
        }
        routeResult?.also { result ->
            if (result.size() == 0) {
                return
            }
            // Above 200 features it still draws, but the labels list is empty because reload
            // skipped labels.
            if (this.routeResult != null && mapContext.labelConfig().attributeName().length > 0) {
                if (this.routeResult!!.size() > 200) {
                    LabelRenderer.markTooManyLabels()
                }
            }
            canvas.save()
            canvas.translate(screenOffset[0], screenOffset[1])
            labelPainter.reset()
            // A single style is set as the painter's default before any renderer runs.
            val single = mapContext.styling() as? Styling.Single
            if (single != null) {
                mapContext.painter().setDefaultStyle(single.style())
            }
            renderers.forEach {
                it.draw(canvas, this.xs, this.ys, screenOffset[0], screenOffset[1])
            }
            labels.forEach {
                it.draw(canvas)
            }
            canvas.restore()
        }
    }

    /**
     * Only user taps count, and only when tapping is enabled. The query runs fresh rather than
     * using the cached result, and in id mode it ignores the tap rectangle. A truncated result
     * adds no hits.
     */
    override fun collectHits(list: MutableList<Hits.Hit>, f: RectF, type: MapObject.QueryType) {
        if (type === MapObject.QueryType.USER_TAP && !mapContext.isTapDisabled()) {
            val area = rectToGeometry(f)
            val ids = this.idList
            val result = if (ids != null) {
                engine.queryByIds(mapContext, ids)
            } else {
                engine.query(mapContext, area, true)
            }
            if (result != null && !result.isTruncated()) {
                (0 until result.size()).forEach {
                    list.add(Hits.Hit(layerId(), result.featureAt(it) as RecordBase, this))
                }
            }
        }
    }

    /**
     * mapZoom must be a non-null Int. For rule-based styling, the rules matching this zoom are
     * reduced to prepared point painters; otherwise null painters are passed.
     */
    override fun drawPoint(canvas: Canvas, screenOffsetX: Float, screenOffsetY: Float, mapZoom: Any?) {
        val paint = mapContext.painter()
        val mapContext = mapContext
        val zoom = (mapZoom!! as Int).toLong()
        val styling = mapContext.styling()
        var painters: Array<PointPainter>? = null
        if (styling is Styling.RuleBased) {
            val scope = mapContext.featureSource()?.zoomResolver()?.scopeFor(mapContext, zoom)
            val fieldNames = (0 until mapContext.fields()!!.fieldCount()).map {
                mapContext.fields()!!.field(it).name()
            }
            painters = StyleRules.matching(styling, mapContext, scope, fieldNames)
                .filterIsInstance<PointRule>()
                .map { PointPainter(it) }
                .onEach { it.prepare() }
                .toList()
                .toTypedArray()
        }
        paint.drawPoint(canvas, screenOffsetX, screenOffsetY, painters)
    }

    /**
     * Same as drawPoint, but only line rules become painters.
     */
    override fun drawLine(canvas: Canvas, path: Path, mapZoom: Any?) {
        val paint = mapContext.painter()
        val mapContext = mapContext
        val zoom = (mapZoom!! as Int).toLong()
        val styling = mapContext.styling()
        var painters: Array<LinePainter>? = null
        if (styling is Styling.RuleBased) {
            val scope = mapContext.featureSource()?.zoomResolver()?.scopeFor(mapContext, zoom)
            val fieldNames = (0 until mapContext.fields()!!.fieldCount()).map {
                mapContext.fields()!!.field(it).name()
            }
            painters = StyleRules.matching(styling, mapContext, scope, fieldNames)
                .filterIsInstance<LineRule>()
                .map { LinePainter(it) }
                .onEach { it.prepare() }
                .toList()
                .toTypedArray()
        }
        paint.drawLine(canvas, path, painters)
    }

    /**
     * Same again with polygon rules; inverse passes through unchanged.
     */
    override fun drawPolygon(canvas: Canvas, path: Path, inverse: List<Path>, mapZoom: Any?) {
        val paint = mapContext.painter()
        val mapContext = mapContext
        val zoom = (mapZoom!! as Int).toLong()
        val styling = mapContext.styling()
        var painters: Array<PolygonPainter>? = null
        if (styling is Styling.RuleBased) {
            val scope = mapContext.featureSource()?.zoomResolver()?.scopeFor(mapContext, zoom)
            val fieldNames = (0 until mapContext.fields()!!.fieldCount()).map {
                mapContext.fields()!!.field(it).name()
            }
            painters = StyleRules.matching(styling, mapContext, scope, fieldNames)
                .filterIsInstance<PolygonRule>()
                .map { PolygonPainter(it) }
                .onEach { it.prepare() }
                .toList()
                .toTypedArray()
        }
        paint.drawPolygon(canvas, path, inverse, painters)
    }

    override fun drawOverlay(canvas: Canvas, ew1: ViewportTransform) {
    }

    /**
     * Reads xs and ys when drawn, so it always uses the arrays from the latest reload; index is
     * the feature's anchor slot.
     */
    private inner class LabelEntry(private val text: String, private val index: Int, private val offset: Float) {
        fun draw(canvas: Canvas) {
            labelPainter.draw(canvas, this.text, xs[index].toFloat(), ys[index].toFloat(), offset)
        }
    }
}
