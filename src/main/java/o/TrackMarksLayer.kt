package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.RectF
import com.dradenia.locus.core.R
import kotlin.math.max
import kotlin.math.min
import app.Logger4
import app.AppColors

open class TrackMarksLayer(val track: Track2, startIcon: PolylineStyle?, endIcon: PolylineStyle?) : MapObject() {
    lateinit var painter: TrackPathPainter
    private var firstPointIndex: Int = 0
    var isPointSelected: Boolean = false
        private set
    private var labelsEnabled: Boolean = false
    private var savedZIndex: Int = 0
    private var layerModeOverride: ClusterOverlay.DrawMode? = null
    private var drawnDashLength: Float = 0.0f
    var isSelectionVisible: Boolean = false
        private set
    private var trackMarksLayer: DistanceRingLayer? = null
    private var pathOverlay: PathOverlay? = null
    private var wasGuideActive: Boolean = false
    private var snapshot: TrackStamp = TrackStamp.empty()
    private var computeHolder: ComputeHolder = ComputeHolder(ComputeHolder.ComputeMode.COMPUTE)
    private val trackPath: PathSegmentBuilder = PathSegmentBuilder(this, track)
    private val recordingAllowed: Boolean = ResourceUtils.getBoolean(R.bool.param_allow_track_record)
    private var guidingAllowed: Boolean = ResourceUtils.getBoolean(R.bool.param_allow_guiding_track)
    /**
     * A negative value means the preference is used. Any value of 0 or more is an override.
     */
    var markersMode: Int = -1
        get() = if (field < 0) AppSettings.instance.startEndMarkers().value() else field
    /**
     * A negative value follows the label preference.
     */
    var labelMode: Int = -1
        get() = if (field < 0) AppSettings.instance.labelMode().value() else field
    private var respectVisibilityPref: Boolean = true
    private var selectSource: MapItemLayer.RedrawCause = MapItemLayer.RedrawCause.UNDEFINED
    /**
     * Reads as -1 once the stored index is outside the current point count, for example after the
     * track shrank.
     */
    var selectedIndex: Int = -1
        get() = if (field >= 0 && field < track.getPointsCount()) field else -1
        private set
    val labelLayer: ClusterOverlay = ClusterOverlay(MapConfig.instance.labelSize().value()).also { layer ->
        layer.replaceTracks(track.tracks)
        layer.setInteractive(!isRecordingTrack())
    }
    private val startMarker: Track = Track(track.name, TrackPoint()).also { marker ->
        if (startIcon != null) {
            marker.setStyle(startIcon)
        }
    }
    private val endMarker: Track = Track(track.name, TrackPoint()).also { marker ->
        if (endIcon != null) {
            marker.setStyle(endIcon)
        }
    }
    private val hitRect: RectF = RectF()
    private var forwardMode: ForwardState = ForwardState.ALLOWED_FORWARD
    var receiverKind: ReceiverKind = ReceiverKind.BASIC
    private var trackLine: Geometry? = null

    init {
        setLayerIndex(20)
        // Built once here. A recording track has no line, since its points keep changing.
        if (!isRecordingTrack() && track.getPointsCount() >= 2) {
            trackLine = GeometryConverter.toGeometry(track.points, false)
        }
        updatePainter()
        initialize()
    }

    @JvmOverloads
    constructor(track: Track2, withIcons: Boolean = false) : this(
        track,
        if (withIcons) TrackStyles.startIcon(track) else null,
        if (withIcons) TrackStyles.endIcon(track) else null
    )

    fun setGuidingAllowed(allowed: Boolean) {
        guidingAllowed = allowed
        updatePainter()
    }

    fun setRespectVisibilityPref(respect: Boolean) {
        respectVisibilityPref = respect
    }

    fun setLayerModeOverride(mode: ClusterOverlay.DrawMode?) {
        layerModeOverride = mode
    }

    fun setForwardMode(mode: ForwardState) {
        forwardMode = mode
    }

    /**
     * Every call deselects the track. The !! throws when the track style has no line style.
     */
    fun updatePainter() {
        if (isGuideActive() && AppSettings.instance.guidanceStyle().mode() == GuidanceStyle.Mode.ADVANCED) {
            painter = TrackPathPainter(AppSettings.instance.guidanceStyle().lineStyle())
        } else {
            val style = TrackStyles.styleOf(track).lineStyle!!
            painter = TrackPathPainter(style)
        }
        setSelected(false)
    }

    override fun isVisible(): Boolean {
        // Hidden by the global preference returns early without deselecting. Disallowed visibility
        // for this track deselects it.
        if (respectVisibilityPref && !AppSettings.instance.tracksVisible().getValue()) {
            return false
        }
        val allowed = TrackVisibility.instance.isAllowed(track.id)
        if (!allowed) {
            setSelected(false)
        }
        return super.isVisible() && allowed
    }

    private fun selectedPointIndex(): Int {
        val index = selectedIndex
        return if (index != -1) findIndex(index) else -1
    }

    /**
     * The z-index is saved only on the first selection, so repeated selects do not keep lowering
     * it. Example: 20 becomes 19 and stays 19 after a second select.
     */
    fun select(selected: Boolean, index: Int, source: MapItemLayer.RedrawCause) {
        if (!isPointSelected) {
            savedZIndex = getLayerIndex()
        }
        isPointSelected = selected
        selectedIndex = index
        selectSource = source
        // a selected track is moved one level up
        setLayerIndex(if (selected) savedZIndex - 1 else savedZIndex)
    }

    fun clearSelection() {
        select(false, -1, MapItemLayer.RedrawCause.UNDEFINED)
    }

    override fun setHighlighted(highlighted: Boolean) {
        super.setHighlighted(highlighted)
        labelLayer.setHighlighted(highlighted)
    }

    fun computeData(): ComputeHolder {
        val pointsChanged: Boolean
        // A point-count change is reported only for non-recording tracks that have a previous
        // snapshot.
        if (!isRecordingTrack() && computeHolder.getSnapshot() != null) {
            val holderSnapshot = computeHolder.getSnapshot()!!
            pointsChanged = holderSnapshot.pointCount() != track.getPointsCount()
        } else {
            pointsChanged = false
        }
        computeHolder.update(track, isRecordingTrack(), pointsChanged)
        return computeHolder
    }

    override fun initializeItem(): Boolean {
        // The track's monitor is held for the whole setup. Points are copied into a list first, so
        // projection and screen preparation work on one fixed set of points.
        synchronized(track) {
            if (track.isReady()) {
                val points = ArrayList(track.points)
                if (points.size < 2) {
                    return false
                }
                // Reprojection is skipped only when the snapshot still matches the track, the
                // projected array has as many entries as the copied points and the projection is
                // still valid.
                if (!(snapshot.matches(track) && getTrackPoints() != null
                            && getTrackPoints()!!.size == points.size && isProjectionValid())) {
                    updatePoints(points)
                    snapshot = TrackStamp(track)
                }
                val screen = getScreen()
                val area = getScreenArea(screen)
                // Points per unit of screen area. Example: 3000 points over an area of 1000 give
                // 3.0, which selects step 20.
                val density = points.size.toFloat() / area
                val prepared: Boolean
                if (isSimplifyEnabled() && MapConfig.instance.simplifyZoom().value() != 0) {
                    prepared = when {
                        // Once the current zoom is more than 8 levels above the configured
                        // simplify zoom, the step is 0 whatever the density.
                        MapItemLayer.zoomLevel - 8 > MapConfig.instance.simplifyZoom().value() -> prepareScreen(0)
                        density < 1.5f -> prepareScreen(0)
                        density < 2.5f -> prepareScreen(10)
                        density < 5.0f -> prepareScreen(20)
                        density < 20.0f -> prepareScreen(50)
                        density < 100.0f -> prepareScreen(100)
                        else -> prepareScreen(500)
                    }
                } else {
                    prepared = prepareScreen(0)
                }
                // Fewer than two screen points counts as a failure. Nothing is built, and the
                // state of the previous pass is kept.
                if (prepared && drawX != null && drawX.size >= 2) {
                    trackPath.build(painter, firstPointIndex, track.breaks.toIntArray())
                    val labelsDisabled = LabelRules.isDisabledFor(track)
                    labelLayer.replaceTracks(track.tracks)
                    labelLayer.setLabelVisibility(if (labelsDisabled) MapItemLayer.Mode.DISABLE else MapItemLayer.Mode.DEFAULT)
                    labelLayer.invalidate(true)
                    // The item area grows by the label area only when labels have content, so
                    // label bounds count for visibility.
                    val enabled = labelLayer.trackCount() > 0 && labelLayer.hasContent()
                    labelsEnabled = enabled
                    if (enabled) {
                        val layerArea = labelLayer.getArea()!!
                        extendArea(layerArea)
                    }
                    var marksLayer: DistanceRingLayer? = null
                    // An existing marks layer is reused. Declining forwarding or switching off the
                    // marks preference drops it.
                    if (forwardMode != ForwardState.DECLINED && AppSettings.instance.trackMarks().getValue()) {
                        marksLayer = trackMarksLayer
                        if (marksLayer == null) {
                            val logConfig = LogCategory.default
                            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(
                                    null, LogFormatter.format(logConfig, null),
                                    "initializeItem(), item: " + track.name + ", creating 'TrackMarks'"
                                )
                            }
                            marksLayer = DistanceRingLayer(track, useOriginal = forwardMode == ForwardState.ALLOWED_FORWARD)
                        }
                    }
                    trackMarksLayer = marksLayer
                    // The overlay is built only once per initialization, and only when the track
                    // has segment info. Re-init in drawing clears it first.
                    if (pathOverlay == null) {
                        val info: SegmentInfo? = SegmentInfo(track).takeIf { it.size() > 0 }
                        pathOverlay = if (info != null) PathOverlay(this, info) else null
                    }
                    isSelectionVisible = canShowSelection()
                    return true
                }
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logConfig, null),
                        "initializeItem(), init failed: " + prepared + ", screen: "
                                + (if (drawX == null) "null" else drawX.size)
                    )
                }
                return false
            }
        }
        return false
    }

    /**
     * Picks the first screen index and the point step. A recording track with a drawn-point limit
     * shows only its newest points, with a step of at least 100. Example: 5000 points and a limit
     * of 2000 give a first index of 3000, and a requested step of 20 becomes 100. In every other
     * case the start index stays 0 and the step is 0.
     */
    private fun prepareScreen(step: Int): Boolean {
        var pointStep = step
        var unlimited = false
        firstPointIndex = 0
        val size = track.points.size
        var limitedStep = 0
        val settings = if (isRecordingTrack()) TrackRecorder.settings() else null
        if (settings != null && settings.limitPointsOnMap) {
            // Stays 0 when the track has fewer points than the limit, so the start index is never
            // negative.
            firstPointIndex = if (size >= settings.limitPointsCount) size - settings.limitPointsCount else 0
            limitedStep = max(step, 100)
        } else {
            unlimited = true
        }
        if (unlimited && step > 0 && size > 2) {
            firstPointIndex = 0
        } else {
            pointStep = limitedStep
        }
        return initPointsRange(firstPointIndex, size - 1, pointStep, track.breaks.toIntArray())
    }

    override fun onOffset(dx: Float, dy: Float, animated: Boolean) {
        if (getBounds() != null) {
            getBounds()!!.offset(dx, dy)
        }
        if (labelsEnabled) {
            labelLayer.offset(dx, dy, animated)
        }
        trackMarksLayer?.offset(dx, dy, animated)
        pathOverlay?.offset(dx, dy, animated)
    }

    override fun drawItem(canvas: Canvas, width: Int, height: Int) {
        if (track.isReady() && track.isVisible()) {
            val reinitNeeded: Boolean
            // Re-init is needed when screen points are missing or the snapshot no longer matches
            // the track. With basic guidance active, it is also needed when highlighted segments
            // exist, or when the first segment is absent or incomplete.
            if (drawX != null && drawY != null && snapshot.matches(track)
                && (!isBasicGuideActive() || trackPath.finishedSegments.size <= 0
                        && trackPath.primarySegments.size != 0 && trackPath.primarySegments[0].isComplete())
            ) {
                // A change in guide state rebuilds the painter, which also deselects the track,
                // and forces re-init.
                if (isGuideActive() == wasGuideActive) {
                    reinitNeeded = false
                } else {
                    updatePainter()
                    reinitNeeded = true
                }
            } else {
                reinitNeeded = true
            }
            // Stored after the comparison, so the next frame compares against this frame's guide
            // state.
            wasGuideActive = isGuideActive()
            if (reinitNeeded) {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logConfig, null),
                        "drawItemOnTerrain(" + canvas + ", " + width + ", " + height + "), item: "
                                + track.name + ", re-init needed"
                    )
                }
                // Cleared so that initialize() builds new marks and path overlays instead of
                // reusing the old ones.
                trackMarksLayer = null
                pathOverlay = null
                initialize()
                if (!isInitialized()) {
                    return
                }
            }
            // The translate is undone in finally, so a failing painter cannot leave the offset on
            // the shared canvas.
            canvas.save()
            canvas.translate(offset[0], offset[1])
            val guide = currentTrackGuide()
            try {
                if (isBasicGuideActive()) {
                    drawGuidance(canvas, guide)
                } else if (trackPath.finishedSegments.size == 0) {
                    painter.drawTracks(canvas, this, trackPath.primarySegments, guide)
                } else {
                    painter.drawTracks(canvas, this, trackPath.finishedSegments, guide)
                }
            } finally {
                canvas.restore()
            }
            if (labelsEnabled) {
                // An explicit override wins. An active guide or the show-all-labels preference
                // being off limits labels to the basic ones.
                val mode = layerModeOverride
                if (mode != null) {
                    labelLayer.setDrawMode(mode)
                } else if (guide != null && guide.isActive() || !AppSettings.instance.showAllLabels().getValue()) {
                    labelLayer.setDrawMode(ClusterOverlay.DrawMode.BASIC_ONLY)
                } else {
                    labelLayer.setDrawMode(ClusterOverlay.DrawMode.ALL)
                }
                labelLayer.draw(canvas, width, height)
            }
            trackMarksLayer?.draw(canvas, width, height)
            pathOverlay?.draw(canvas, width, height)
        }
    }

    override fun drawOverlay(canvas: Canvas, transform: ViewportTransform) {
        if (track.isReady() && track.isVisible() && drawX != null) {
            if (drawX.isNotEmpty()) {
                // The end marker is drawn for a recording track or a style that is not line only.
                // The start marker follows the same rule but is hidden while guiding.
                val drawEnd = isRecordingTrack() || !painter.drawStyle().isLineOnly()
                val drawStart = if (isGuideActive()) false else drawEnd
                trackMarksLayer?.drawOverlay(canvas, transform)
                if (labelsEnabled) {
                    labelLayer.drawOverlay(canvas, transform)
                }
                pathOverlay?.drawOverlay(canvas, transform)
                val last = drawX.size - 1
                if (drawEnd) {
                    drawMarker(
                        canvas,
                        transform.toScreen(drawX[last].toFloat() + offset[0], drawY[last].toFloat() + offset[1]),
                        endMarker
                    )
                }
                if (drawStart) {
                    drawMarker(
                        canvas,
                        transform.toScreen(drawX[0].toFloat() + offset[0], drawY[0].toFloat() + offset[1]),
                        startMarker
                    )
                }
                if (!isMoving() && isSelectionVisible) {
                    val pointIndex = selectedPointIndex()
                    // The selection circle needs both markers ready and a selected index that
                    // still maps to a screen point.
                    if (pointIndex >= 0 && startMarker.isReady() && endMarker.isReady()) {
                        val position = transform.toScreen(
                            drawX[pointIndex].toFloat() + offset[0],
                            drawY[pointIndex].toFloat() + offset[1]
                        )
                        Paints.instance.selectionPaint()
                            .setColor(ColorHelper.contrastColor(painter.drawStyle().color))
                        val paint = Paints.instance.selectionPaint()
                        // The width comes from a reflective call. An exception thrown inside the
                        // called method is unwrapped and rethrown as its cause.
                        val strokeWidth = try {
                            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                                .invoke(null, 3.0f) as Float
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        paint.setStrokeWidth(strokeWidth)
                        Paints.instance.selectionPaint().setPathEffect(null)
                        val x = position[0]
                        val y = position[1]
                        val radius = try {
                            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                                .invoke(null, 5.0f) as Float
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        canvas.drawCircle(x, y, radius, Paints.instance.selectionPaint())
                    }
                }
            }
        }
    }

    private fun drawGuidance(canvas: Canvas, guide: TrackGuide?) {
        val thin = AppSettings.instance.guidancePaint().isThin()
        val nightMode = getScreen().isNightMode()
        Paints.instance.configure(thin, nightMode)
        // Reset each frame, because the highlight length budget is shared by all segments drawn in
        // one pass.
        drawnDashLength = 0.0f
        val size = trackPath.primarySegments.size
        for (i in 0 until size) {
            val segment = trackPath.primarySegments[i]
            if (isInView(segment.getBounds(), true)) {
                if (!thin) {
                    drawGuidedSegment(canvas, guide, segment, Paints.instance.guidePaints())
                } else {
                    drawGuidedSegment(canvas, guide, segment, Paints.instance.thinGuidePaints())
                }
            }
        }
    }

    /**
     * Expects a non-null guide. It is only reached through drawGuidance(), which runs while basic
     * guidance is active, and that requires a current guide.
     */
    private fun drawGuidedSegment(canvas: Canvas, guide: TrackGuide?, segment: TrackPath, paints: Paints.PaintSet) {
        val length = segment.getLength()
        val passed = segment.getLengthAtDistance(
            (guide!!.getTrack().stats.getLength() - guide.getDestinationTrackDistance()).toFloat()
        ) / length * length
        val remaining = length - passed
        // Caps the highlighted part at what is left of HIGHLIGHT_LENGTH for this frame. Example:
        // with 300 remaining and 200 of the budget left, 200 is highlighted and 100 is the rest.
        val highlight = min(remaining, HIGHLIGHT_LENGTH - drawnDashLength)
        drawnDashLength += highlight
        val rest = remaining - highlight
        // dash patterns split the segment into passed, highlighted and remaining part
        val passedEffect = DashPathEffect(floatArrayOf(passed, highlight + rest), 0.0f)
        val highlightEffect = DashPathEffect(floatArrayOf(0.0f, passed, highlight, rest), 0.0f)
        val remainingEffect = DashPathEffect(floatArrayOf(0.0f, passed + highlight, rest, 0.0f), 0.0f)
        paints.passed().setPathEffect(passedEffect)
        canvas.drawPath(segment.getPath(), paints.passed())
        val paint = paints.current()
        paint.setPathEffect(highlightEffect)
        canvas.drawPath(segment.getPath(), paints.current())
        paints.currentBorder().setPathEffect(highlightEffect)
        canvas.drawPath(segment.getPath(), paints.currentBorder())
        paints.remaining().setPathEffect(remainingEffect)
        canvas.drawPath(segment.getPath(), paints.remaining())
        Paints.instance.centerLinePaint().setColor(Color.BLACK)
        canvas.drawPath(segment.getPath(), Paints.instance.centerLinePaint())
    }

    private fun useReducedMarkers(): Boolean {
        return markersMode != MarkerDisplay.FULL && isReducedDetail()
    }

    /**
     * HIDDEN suppresses only the icon; labels are still drawn below. An unselected, invisible
     * marker returns early and gets no label.
     */
    private fun drawMarker(canvas: Canvas, position: FloatArray, marker: Track) {
        if (markersMode != MarkerDisplay.HIDDEN) {
            val markerRenderer = renderer
            markerRenderer.bind(canvas, useReducedMarkers(), null)
            markerRenderer.updateScale(getMapContent())
            val state: CanvasRenderer.DrawMode
            if (marker.isHovered()) {
                state = CanvasRenderer.DrawMode.ON_HOVER
            } else {
                if (!marker.isVisible()) {
                    return
                }
                state = CanvasRenderer.DrawMode.NORMAL
            }
            if (marker == startMarker) {
                markerRenderer.shadowMarker = START_BACKGROUND
                markerRenderer.draw(marker, state, position[0], position[1])
            } else if (marker == endMarker) {
                markerRenderer.shadowMarker = END_BACKGROUND
                markerRenderer.draw(marker, state, position[0], position[1])
            }
        }
        // A label mode of 0 turns labels off. A selected marker labels its selected point, and the
        // start marker carries the track label unless the track is recording.
        if (marker.isHovered() && labelMode != 0) {
            val index = selectedIndex
            if (index != -1) {
                drawLabel(true, position[0], position[1], TrackPoint(track.points[index]))
            }
        } else if (marker == startMarker && labelMode != 0 && !isRecordingTrack()) {
            drawLabel(false, position[0], position[1], null)
        }
    }

    private fun drawLabel(selected: Boolean, x: Float, y: Float, point: TrackPoint?) {
        // Label mode 2 adds one line with total length, elevation gain and elevation loss.
        val lines: Array<String>?
        if (labelMode == 2) {
            val length = DisplayFormatter.distance().format(track.stats.getLength(), true)
            val elevationUp = DisplayFormatter.altitudeFormatter().format(track.stats.getAscent(), true)
            val elevationDown = DisplayFormatter.altitudeFormatter().format(track.stats.getDescent(), true)
            val html = "&rarr; " + length + "&nbsp;&nbsp;&nbsp;&uarr; " + elevationUp +
                    "&nbsp;&nbsp;&nbsp;&darr; " + elevationDown
            lines = arrayOf(HtmlFormatter.fromHtml(html).toString())
        } else {
            lines = null
        }
        LabelRenderer.addLabel(measureState(), selected, x, y, track.name, lines, point)
    }

    /**
     * Selection shows without a guide, or with an inactive guide while the screen is not
     * animating.
     */
    private fun canShowSelection(): Boolean {
        val guide = currentTrackGuide()
        return guide == null || !guide.isActive() && !getMapContent().isAnimating()
    }

    fun isRecordingTrack(): Boolean {
        return recordingAllowed && track.id == 999899899L
    }

    fun isGuideActive(): Boolean {
        val guide = currentTrackGuide()
        return guide != null && guide.isActive()
    }

    fun isBasicGuideActive(): Boolean {
        return isGuideActive() && AppSettings.instance.guidanceStyle().mode() == GuidanceStyle.Mode.BASE
    }

    /**
     * Returns a guide only when guiding is allowed for this view and the active guide is a
     * TrackGuide guiding this exact track.
     */
    private fun currentTrackGuide(): TrackGuide? {
        if (!guidingAllowed) {
            return null
        }
        if (GuidanceManager.getInstance().getActiveTrack() is TrackGuide) {
            val activeGuide = GuidanceManager.getInstance().getActiveTrack()!!
            val guide = activeGuide as TrackGuide
            if (guide.isGuideForTrack(track)) {
                return guide
            }
        }
        return null
    }

    /**
     * Order of checks: start marker, end marker, nearest point within TOUCH_RADIUS, then the line
     * itself. The first hit adds the result and returns.
     */
    override fun collectHits(results: MutableList<FeatureQuery.Hit>, area: RectF, cause: MapItemLayer.Filter) {
        val source = cause as MapItemLayer.RedrawCause
        if (!track.isReady()) {
            return
        }
        isSelectionVisible = canShowSelection()
        startMarker.setClickable(true)
        endMarker.setClickable(true)
        if (labelsEnabled) {
            labelLayer.collect(results, area, source)
        }
        if (drawX != null) {
            if (drawX.isNotEmpty() && source == MapItemLayer.RedrawCause.USER_TAP) {
                val length = drawX.size
                // Read before clearSelection(), so the previous pick can drive the tie rule in
                // findNearestPoint() and repeated taps can cycle overlapping points.
                val previousIndex = selectedPointIndex()
                clearSelection()
                if (getScreen() != null && !getScreen().getController().isTouchBlocked()) {
                    // The selection is already cleared here, so a tap on a running recording that
                    // may not be clicked deselects it.
                    if (isRecordingTrack() && TrackRecorder.isRunning
                        && !ResourceUtils.getBoolean(R.bool.param_track_rec_clickable_track_on_map)
                    ) {
                        return
                    }
                    pathOverlay?.collectTapped(results, area, source)
                    if (markersMode != MarkerDisplay.HIDDEN) {
                        val marker = startMarker
                        val x = drawX[0].toFloat()
                        if (HitTest.isMarkerHit(
                                marker, area, offset[0] + x, drawY[0].toFloat() + offset[1],
                                renderer.iconSize(), useReducedMarkers()
                            )
                        ) {
                            addTapResult(results, source, 0)
                            return
                        }
                    }
                    if (markersMode != MarkerDisplay.HIDDEN) {
                        val marker = endMarker
                        val last = length - 1
                        val x = drawX[last].toFloat()
                        if (HitTest.isMarkerHit(
                                marker, area, offset[0] + x, drawY[last].toFloat() + offset[1],
                                renderer.iconSize(), useReducedMarkers()
                            )
                        ) {
                            addTapResult(results, source, last)
                            return
                        }
                    }
                    val nearest = findNearestPoint(area.centerX(), area.centerY(), previousIndex)
                    if (isValidIndex(nearest)) {
                        val x = drawX[nearest].toFloat()
                        val offsetX = offset[0]
                        val radius = TOUCH_RADIUS.toFloat()
                        hitRect.set(
                            x + offsetX - radius, drawY[nearest].toFloat() + offset[1] - radius,
                            drawX[nearest].toFloat() + offset[0] + radius, drawY[nearest].toFloat() + offset[1] + radius
                        )
                        if (RectF.intersects(area, hitRect)) {
                            addTapResult(results, source, nearest)
                            return
                        }
                    }
                    // A line-only style is hit anywhere along the full point line and selects no
                    // point (index -1).
                    if (painter.drawStyle().isLineOnly() && !isPointSelected) {
                        val line = GeometryUtils.toGeometry(track)
                        if (line!!.intersects(toGeometry(area))) {
                            addTapResult(results, source, -1)
                            return
                        }
                    }
                    // trackLine exists only for non-recording tracks with at least two points, so
                    // recording tracks never reach this hit.
                    if (!isPointSelected && trackLine != null
                        && trackLine!!.intersects(toGeometry(area))
                    ) {
                        addTapResult(results, source, nearest)
                    }
                }
            }
        }
    }

    private fun isValidIndex(index: Int): Boolean {
        val points = drawX
        if (points != null) {
            if (drawX.isNotEmpty() && index >= 0 && index < drawX.size) {
                return true
            }
        }
        return false
    }

    /**
     * The index is a screen index. The marker check compares it with the first and last screen
     * index, while select() gets the converted point index.
     */
    private fun addTapResult(results: MutableList<FeatureQuery.Hit>, source: MapItemLayer.RedrawCause, index: Int) {
        results.add(FeatureQuery.Item(getLayerIndex(), track, this))
        select(true, toSourceIndex(index), source)
        if (index == 0) {
            startMarker.setHovered(true)
            return
        }
        if (index == drawX.size - 1) {
            endMarker.setHovered(true)
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        labelLayer.setSelected(selected)
        trackMarksLayer?.setSelected(selected)
        pathOverlay?.setSelected(selected)
        if (!snapshot.matches(track)) {
            invalidateScreen()
        }
        if (selected && isRecordingTrack()) {
            snapshot = TrackStamp.empty()
        }
    }

    /**
     * A recording track always reports an intersection, so it is never culled by shape tests.
     */
    override fun intersects(shape: Geometry): Boolean {
        return if (isRecordingTrack()) true else super.intersects(shape)
    }

    /**
     * Uses squared screen distances including the offset. currentIndex must be -1 or a valid
     * screen index. With no strictly closer point, the current index is returned.
     */
    private fun findNearestPoint(x: Float, y: Float, currentIndex: Int): Int {
        var minDistance: Double
        val currentDistance: Double
        if (currentIndex != -1) {
            val dx = drawX[currentIndex] + offset[0] - x
            val dy = drawY[currentIndex] + offset[1] - y
            minDistance = dx * dx + dy * dy
            currentDistance = minDistance
        } else {
            minDistance = Double.MAX_VALUE
            currentDistance = 0.0
        }
        var nearest = currentIndex
        for (i in drawX.size - 1 downTo 0) {
            val dx = drawX[i] + offset[0] - x
            val dy = drawY[i] + offset[1] - y
            val distance = dx * dx + dy * dy
            // on equal distance another point than the current one wins, so overlapping points can be cycled
            if (distance < minDistance || distance == minDistance && minDistance == currentDistance
                && (currentIndex != -1 && i != currentIndex)
            ) {
                nearest = i
                minDistance = distance
            }
        }
        return nearest
    }

    override fun collectShapes(collector: ShapeCollector) {
        if (!isInitialized()) {
            return
        }
        val line = trackLine
        if (line != null) {
            collector.add(line)
        }
    }

    companion object {
        const val ITEM_TYPE: Int = 8

        /**
         * Computed once when the companion is initialized. The float from the reflective call is
         * truncated to Int, and an exception from the called method is rethrown as its cause.
         */
        private val TOUCH_RADIUS: Int = (try {
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, 2.0f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }).toInt()

        private val START_BACKGROUND: ShadowMarker =
            ShadowMarker(AppColors.current.startColor(), ShadowMarker.Shape.CIRCLE)

        private val END_BACKGROUND: ShadowMarker =
            ShadowMarker(AppColors.current.endColor(), ShadowMarker.Shape.CIRCLE)

        @JvmStatic
        val renderer: CanvasRenderer = CanvasRenderer()

        /**
         * Computed once through reflection. An exception from the called method is rethrown as its
         * cause.
         */
        private val HIGHLIGHT_LENGTH: Float = (try {
            Class.forName("o.access\$300").getMethod("RemoteActionCompatParcelizer").invoke(null) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }).toFloat()
    }

    enum class ReceiverKind {
        BASIC,
        ROUTE_PLANNER
    }

    enum class ForwardState {
        DECLINED,
        ALLOWED_FORWARD,
        ALLOWED_BACKWARD
    }
}
