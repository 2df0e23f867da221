/*
 * Draws the active guidance route on the map as a layer. It draws a shaped range overlay between a
 * start point and a track record, plus the current target's simplified track ending in an arrow
 * head, a bearing-oriented icon at the target point and an optional direction line. setEndpoints
 * creates and configures the overlay, which translate and drawItem then dereference with !!, so a
 * second endpoint must have been set first. Track and arrow screen paths are cached per record and
 * shifted on pan. The instance registers on EventBus when built and unregisters in flushCache, and
 * a shape-change event rebuilds the base path.
 */
package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

class RoutePainter : MapItemLayer() {

    private val routePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.rgb(7, 153, 212)
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.BUTT
    }

    /**
     * Paint(routePaint) copies the settings routePaint has at construction, so only the colour
     * differs; stroke widths are set again on every drawTrack call.
     */
    private val highlightPaint = Paint(routePaint).apply {
        color = Color.WHITE
    }

    /**
     * FILL_AND_STROKE with MITER joins fills the triangle and keeps its tip pointed instead of
     * rounded.
     */
    private val arrowPaint = Paint(routePaint).apply {
        style = Paint.Style.FILL_AND_STROKE
        strokeJoin = Paint.Join.MITER
        strokeCap = Paint.Cap.BUTT
    }

    private val arrowHighlightPaint = Paint(arrowPaint).apply {
        color = Color.WHITE
    }

    /**
     * Used only for the 3-pixel-radius ring drawn at the map centre when the map is not hidden.
     */
    private val shadowPaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 2f
        isAntiAlias = true
    }

    /**
     * Built on first use, when drawArrowHead runs with the direction line preference enabled, and
     * then reused with only its colour and range changed.
     */
    private val defaultOverlay: RouteOverlay by lazy {
        val overlay = RenderUtils.overlayFactory.create(RouteOverlay.Mode.AUTO, true)
        overlay.width = scaleValue(4f)
        overlay.dashEffect = DashPathEffect(floatArrayOf(
            scaleValue(3f),
            scaleValue(5f)
        ), 0f)
        overlay
    }

    /**
     * Starts with two placeholder records so that index 0 always exists for the start location and
     * index 1 holds the current track.
     */
    private val points = arrayListOf(
        ProfileRecord("", Location2()),
        ProfileRecord("", Location2())
    )

    private var overlay: RouteOverlay? = null
    private var trackPath: Path? = null
    /**
     * Record the cached trackPath and arrowPath were built for; null forces a rebuild on the next
     * drawTrack.
     */
    private var cachedKey: ProfileRecord? = null
    private var basePath: Path? = null
    private var boundsWidth = 0f
    private var boundsHeight = 0f
    private var arrowPath: Path? = null

    init {
        setupPaths()
        EventBus.getDefault().register(this)
    }

    override fun flushCache() {
        super.flushCache()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A null track removes index 1, leaving one entry, so the overlay keeps its old range until a
     * later call supplies a track again. For example, setEndpoints(p, null) then
     * setEndpoints(null, t) updates the range to run from p to t.
     */
    fun setEndpoints(point: Location2?, track: ProfileRecord?) {
        if (point != null) {
            ProfileRecordUtils.setLocation(
                points[0], point, false, true
            )
        }
        if (track != null) {
            if (points.size > 1) {
                points.removeAt(1)
            }
            points.add(track)
        } else if (points.size > 1) {
            points.removeAt(1)
        }
        if (points.size == 2) {
            // The overlay is created lazily and takes the shape built by setupPaths; later calls
            // only refresh its preferences and range.
            if (overlay == null) {
                overlay = RouteOverlay(RouteOverlay.Priority.LOW, null).apply {
                    smooth = true
                    mode = RouteOverlay.Mode.AUTO
                    closed = true
                }
                overlay!!.update(basePath, boundsWidth, boundsHeight)
            }
            overlay!!.let {
                it.color = MapPrefs.routeColor.value
                it.depth = UiPrefs.routeDepth.value
                it.opacity = MapPrefs.routeOpacity.intValue()
                it.offset = MapPrefs.routeOffset.intValue()
                it.spacing = MapPrefs.routeSpacing.intValue().toFloat()
                it.setRange(points[0].getLocation(), points[1].getLocation(), true)
            }
        }
        // Runs whether or not the range changed, so a repaint is requested on every call.
        invalidate(true)
    }

    /**
     * Rebuilds basePath from the preference string. The string is expected to hold an even number
     * of values, since each loop step reads a pair. Example: with scaled values 0,0,4,2 and
     * routeScale 2, the path is moveTo(0,0) then lineTo(8,4), and boundsWidth becomes 8.
     */
    private fun setupPaths() {
        // Clearing the overlay makes the next setEndpoints call with two points create a fresh
        // overlay fed the new path.
        overlay = null
        basePath = Path()
        val bounds = BoundingBox(1)
        // The shape is stored as "x|y|x|y|..." coordinate pairs
        val parts = UiPrefs.routeShape.value.split("|").toTypedArray()
        val length = parts.size
        val coords = FloatArray(length)
        for (i in 0 until length) {
            coords[i] = scaleValue(NumberParser.parseFloat(parts[i]))
        }
        val scale = MapPrefs.routeScale.floatValue()
        basePath!!.moveTo(coords[0] * scale, coords[1] * scale)
        bounds.add(coords[0] * scale, coords[1] * scale)
        var i = 2
        while (i < length) {
            val x = coords[i]
            val next = i + 1
            basePath!!.lineTo(x * scale, coords[next] * scale)
            bounds.add(coords[i] * scale, coords[next] * scale)
            i += 2
        }
        if (bounds.hasBounds()) {
            val rect = bounds.bounds
            boundsWidth = rect.right - rect.left
            boundsHeight = rect.top - rect.bottom
        }
        overlay?.let { overlay ->
            overlay.width = boundsHeight
            overlay.update(basePath, boundsWidth, boundsHeight)
        }
    }

    /**
     * Being ready also clears cachedKey, so the next drawTrack rebuilds the track and arrow paths
     * from the current viewport.
     */
    override fun isReadyToDraw(): Boolean {
        val active = GuidanceManager.getInstance().isActive()
        var ready = false
        if (active) {
            val current = overlay
            if (current != null) {
                if (current.isReady()) {
                    cachedKey = null
                    ready = true
                }
            }
        }
        return ready
    }

    /**
     * The cached screen paths are shifted in place so that panning does not require a rebuild.
     */
    override fun translate(dx: Float, dy: Float, force: Boolean) {
        overlay!!.translate(dx, dy, force)
        trackPath?.offset(dx, dy)
        arrowPath?.offset(dx, dy)
    }

    /**
     * Exceptions thrown while drawing are caught and logged rather than propagated.
     */
    override fun drawItem(canvas: Canvas, width: Int, height: Int) {
        try {
            if (map().isDirty) { resetStrokes() }
            if (!isVisible) { return }

            // With guidance inactive, nothing is drawn and a repaint is requested.
            if (!GuidanceManager.getInstance().isActive()) {
                invalidate(true)
                return
            }

            val sample = GuidanceManager.getInstance().getCurrentTarget() as? Sample
            val geometry = sample?.indexed

            // The range overlay is shown only when there is no target or the target is not
            // visible.
            if (sample == null || !sample.isVisible) {
                overlay!!.draw(canvas, width, height)
            }

            if (sample != null && geometry != null && sample.isPlaying) {
                if (sample.hasTrack()) {
                    drawTrack(canvas, sample)
                }
                if (sample.isVisible) {
                    val vpTransform = map().getViewport()
                    val point = vpTransform.transform(sample.getPoint())
                    val angle = geometry.start.bearingTo(geometry.end)
                    val far = (GeoMath.distance(geometry.start, geometry.end) *
                            map().projection.scale).toFloat()
                    val bitmap: Bitmap = pickBitmap(sample.getType())
                    // far is the target segment's length in pixels. Segments shorter than 10
                    // pixels, or in mode 1, orient the icon along the segment. Modes 0 and 2 set
                    // it perpendicular to the bearing from the origin, with the side chosen by
                    // isClockwise. Any other mode draws no icon.
                    if (!(far < 10f) && geometry.mode != 1) {
                        if (geometry.mode == 2 || geometry.mode == 0) {
                            val s = map().getViewport().transform(geometry.start)
                            val e = map().getViewport().transform(geometry.end)
                            val bearing = MapItemLayer.origin().bearingTo(
                                sample.getPoint()
                            )
                            if (isClockwise(s, e, MapItemLayer.center)) {
                                MapItemLayer.drawBitmap(bitmap, bearing + 90f, canvas, point)
                            } else {
                                MapItemLayer.drawBitmap(bitmap, bearing - 90f, canvas, point)
                            }
                        }
                    } else {
                        MapItemLayer.drawBitmap(bitmap, angle, canvas, point)
                    }
                    if (!map().isHidden) {
                        canvas.drawCircle(
                            MapItemLayer.center.x, MapItemLayer.center.y, 3f, shadowPaint
                        )
                    }
                }
                drawArrowHead(canvas, TrackStatsFragment.state.getLimit(false),
                    sample.getType().getPoints().firstOrNull())
            }
        } catch (e: Exception) {
            // Logs only when the default category's minimum priority is at or below ERROR.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                val tag = LogFormatter.format(logger, null)
                Logger4.e(e, tag, "drawItem()")
            }
        }
    }

    /**
     * Chooses between primary, secondary and default icons based on the type code; codes that
     * match neither check get the default icon.
     */
    private fun pickBitmap(type: TrackRecord): Bitmap {
        val code = CoursePointUtils.typeCode(type)
        return if (ActionCodeChecker.isPrimary(code)) {
            IconCache.primaryBitmap()
        } else if (ActionCodeChecker.isSecondary(code)) {
            IconCache.secondaryBitmap()
        } else {
            IconCache.defaultBitmap()
        }
    }

    private fun drawTrack(canvas: Canvas, sample: Sample) {
        if (sample.hasTrack()) {
            if (map().isCompact) {
                routePaint.strokeWidth = MapStyles.lineWidth()
                highlightPaint.strokeWidth = MapStyles.innerLineWidth()
                arrowPaint.strokeWidth = MapStyles.lineWidth()
                arrowHighlightPaint.strokeWidth = MapStyles.innerLineWidth()
            } else {
                routePaint.strokeWidth = MapStyles.wideLineWidth()
                highlightPaint.strokeWidth = MapStyles.wideInnerLineWidth()
                arrowPaint.strokeWidth = scaleValue(8f)
                arrowHighlightPaint.strokeWidth = scaleValue(4f)
            }

            // Paths are rebuilt only when the record changes or cachedKey was cleared. If a list
            // has two or fewer points, both paths stay null and cachedKey stays unset, so nothing
            // is drawn and the rebuild is retried on every frame.
            if (cachedKey == null || sample.getRecord() != cachedKey) {
                trackPath = null
                arrowPath = null
                val scale = map().projection.scale
                val strokeWidth = routePaint.strokeWidth
                val lineWidth = routePaint.strokeWidth
                val list = sample.simplifiedTrack(
                    strokeWidth * 1.5f, lineWidth, scale
                )
                val size = list.size
                if (size > 2) {
                    val tp = Path()
                    trackPath = tp
                    for (i: Int in 0 until size) {
                        val location = list[i]
                        val screenPoint = map().getViewport().transform(location)
                        if (i == 0) {
                            tp.moveTo(screenPoint.x, screenPoint.y)
                        } else {
                            tp.lineTo(screenPoint.x, screenPoint.y)
                        }
                    }
                    // Arrow head at the end of the track, pointing along the last segment
                    val last = list[size - 1]
                    val previous = list[size - 2]
                    val heading = previous.bearingTo(last).toDouble()
                    val width = lineWidth.toDouble()
                    val scaleValue = scale.toDouble()
                    // Distances are the pixel width divided by pixels-per-unit scale. Example:
                    // width 10 and scale 2 put the tip 2.5 units ahead. The sides are 3.5 units
                    // out at backHeading ±70, so a heading of 90 places them at bearings -20 and
                    // -160.
                    val tipGeo = Geodesy.destination(
                        last.getLongitude(), last.getLatitude(),
                        0.5 * width / scaleValue, heading, true
                    )
                    val tipLocation = GeometryConverter.toLocation(tipGeo!!)
                    val tip = map().getViewport().transform(tipLocation)
                    val sideDistance = (width * 0.7) / scaleValue
                    val backHeading = heading - 180.0
                    val leftGeo = Geodesy.destination(
                        last.getLongitude(), last.getLatitude(),
                        sideDistance, backHeading + 70.0, true
                    )
                    val leftLocation = GeometryConverter.toLocation(leftGeo!!)
                    val left = map().getViewport().transform(leftLocation)
                    val rightGeo = Geodesy.destination(
                        last.getLongitude(), last.getLatitude(),
                        sideDistance, backHeading - 70.0, true
                    )
                    val rightLocation = GeometryConverter.toLocation(rightGeo!!)
                    val right = map().getViewport().transform(rightLocation)
                    // The polygon closes at the midpoint of its base instead of at the last point,
                    // so the arrow's back edge is a straight line between the side points.
                    val mid = PointF(
                        (left.x + right.x) / 2.0f,
                        (left.y + right.y) / 2.0f
                    )
                    arrowPath = Path()
                    arrowPath!!.moveTo(mid.x, mid.y)
                    arrowPath!!.lineTo(left.x, left.y)
                    arrowPath!!.lineTo(tip.x, tip.y)
                    arrowPath!!.lineTo(right.x, right.y)
                    arrowPath!!.lineTo(mid.x, mid.y)
                    cachedKey = sample.getRecord()
                }
            }

            // Both coloured strokes are drawn before both white strokes, so the narrower white
            // line sits over the coloured one and the coloured one shows as an outline.
            if (trackPath != null && arrowPath != null) {
                canvas.drawPath(trackPath!!, routePaint)
                canvas.drawPath(arrowPath!!, arrowPaint)

                canvas.drawPath(trackPath!!, highlightPaint)
                canvas.drawPath(arrowPath!!, arrowHighlightPaint)
            }

        }
    }

    /**
     * Returns the sign of the 2D cross product of start→end and start→point. Example: start (0,0),
     * end (10,0) and point (0,5) give 10·5 − 0·0 = 50 > 0, so the result is true.
     */
    private fun isClockwise(
        start: Geometry2.Point,
        end: Geometry2.Point,
        point: Geometry2.Point
    ): Boolean {
        return (end.x - start.x) * (point.y - start.y) -
                (end.y - start.y) * (point.x - start.x) > 0f
    }

    /**
     * Draws the direction line from the state's limit to the type's first point. The colour
     * follows the alternate-colours preference, and -1 is passed for both canvas sizes.
     */
    private fun drawArrowHead(canvas: Canvas, from: Location2?, to: Location2?) {
        if (MapPrefs.showDirectionLine.value) {
            if (!MapPrefs.alternateColors.isEnabled()) {
                defaultOverlay.color =
                    MapStyles.defaultRouteStyle().paint.color
            } else {
                defaultOverlay.color =
                    MapStyles.alternateRouteStyle().paint.color
            }
            defaultOverlay.setRange(from, to, false)
            if (defaultOverlay.isReady()) {
                defaultOverlay.draw(canvas, -1, -1)
            }
        }
    }

    /**
     * Delivered on the main thread, where drawing also happens, so the rebuilt path is not swapped
     * mid-draw by another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuidanceEvents.RouteShapeChanged) {
        setupPaths()
    }

    override fun drawOverlay(canvas: Canvas, transform: ViewportTransform) {}

    override fun drawCustom(list: List<FeatureQuery.Item>, rect: RectF, options: MapItemLayer.Write) {}

}

/**
 * Looks up a static read(float) method by reflection on every call. If the call fails, the
 * underlying cause is rethrown when one exists, otherwise the original throwable.
 */
private fun scaleValue(value: Float): Float =
    try {
        Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
            .invoke(null, value) as Float
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
