package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import com.dradenia.locus.core.R
import java.util.ArrayList
import java.util.Arrays
import kotlin.math.max
import app.Logger4
import o.BoundingBox as BoundsBuilder
import o.BoundingBox as PointList
import o.IntArrayList as IntList
import o.Location2 as GeoPoint
import o.MapContent as MapScreen
import o.RectF2 as DoubleRect

open class ClusterOverlay : MapItemLayer {
    // items and their editing
    private val trackMap = HashMap<Long, Track>()
    private var trackArray: Array<Track> = arrayOf()
    private val selectedIds = ArrayList<Long>()
    private var visibleTracks = ArrayList<Track>()
    private val syncLock = Any()

    // label appearance
    private var clusterRadius = ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_GLOBAL)
    private var clusterActive = false
    private var clusterTextEnabled = true
    private var clusterMode = MapItemLayer.Mode.DEFAULT
    private var labelVisibility = MapItemLayer.Mode.DEFAULT
    private var clusterDrawMode: DrawMode? = null
    private var clusterHighlightScale = true
    private var clusterLabelEnabled = false
    private var clusterCount: Int? = null
    private var clusterMenu = MenuMode.BASED_ON_PREF

    // lines between points and their linked items
    private var linkXs: DoubleArray? = null
    private var linkYs: DoubleArray? = null
    private var linkHighlighted: BooleanArray? = null
    private var linkCaptured: BooleanArray? = null
    // links were already drawn by a small group in the current pass over the clusters
    private var linksDrawn = false

    // clusters and the index of drawn points
    private var clusterPendingIds = ArrayList<Int>()
    private var clusterGroups: List<Cluster>? = null
    private var pointIndex: SpatialIndex? = null
    private val clusterOffset = FloatArray(2)
    private val linkEnd = FloatArray(2)
    private val clusterPairs = ArrayList<Pair<Int, Float>>()
    private var clusterRenderer = CanvasRenderer()

    // cluster symbol
    private var clusterBitmap: Bitmap? = null
    private var clusterColor = Int.MIN_VALUE

    // map styles
    private var clusterStyleOverride: PolylineStyle? = null
    private var clusterLabelPaint: Paint? = null
    private var clusterShadowPaint: Paint? = null

    constructor(color: Int) {
        init()
        clusterRenderer.shadowMarker = ShadowMarker(color, ShadowMarker.Shape.CIRCLE)
    }

    constructor(overrideStyle: PolylineStyle?) {
        init()
        setStyle(overrideStyle)
    }

    @JvmOverloads
    constructor(icon: String = IconSettings.defaultIcon().get()) : this(IconStyles.create(icon))

    /**
     * Enables drawing of the capture circle around points.
     */
    // taps reach the layer's points (a recording track's points don't)
    private var interactive = true

    /** Taps on the layer's points select them; a layer that only shows its points is not interactive. */
    fun setInteractive(value: Boolean) {
        interactive = value
    }

    // the layer is drawn while it holds no points
    private var visibleWhenEmpty = true

    fun setVisibleWhenEmpty(value: Boolean) {
        visibleWhenEmpty = value
    }

    /** Points close to each other are drawn as one cluster (as the clustering setting says) or each alone. */
    fun setClusterEnabled(value: Boolean) {
        clusterMode = if (value) MapItemLayer.Mode.DEFAULT else MapItemLayer.Mode.DISABLE
    }

    /** The layer has points to draw (after [initializeItem]). */
    fun hasContent(): Boolean = trackArray.isNotEmpty() && getBoundsRect() != null

    /** Screen area the layer's points take, null before they are projected. */
    fun getArea(): RectF? = getBoundsRect()

    fun setActive(value: Boolean) {
        clusterActive = value
    }

    /**
     * True when the capture circle is drawn around points.
     */
    fun isActive(): Boolean {
        return clusterActive
    }

    fun setLabelEnabled(value: Boolean) {
        clusterLabelEnabled = value
    }

    fun setVisibilityFlag(value: Boolean) {
        clusterTextEnabled = value
    }

    /**
     * Set the label display mode; a negative value uses the global preference.
     */
    fun setRadius(value: Int) {
        clusterRadius = value
    }

    /**
     * Returns the effective label display mode.
     */
    fun radius(): Int {
        val base = clusterRadius
        // A negative value defers to the global label preference.
        if (base < 0) {
            return MapSettings.labels().get()
        }
        return base
    }

    /**
     * Set when points are grouped into clusters.
     */
    fun setMode(mode: MapItemLayer.Mode) {
        clusterMode = mode
    }

    fun setLabelMode(value: Boolean) {
        clusterHighlightScale = value
    }

    fun setDisplayMode(value: MenuMode) {
        clusterMenu = value
    }

    fun setLabelVisibility(value: MapItemLayer.Mode) {
        labelVisibility = value
    }

    fun setDrawMode(value: DrawMode?) {
        clusterDrawMode = value
    }

    private fun drawModeOrDefault(): DrawMode {
        val current = clusterDrawMode
        return current ?: DrawMode.ALL
    }

    fun setSizeOverride(value: Int?) {
        clusterCount = value
    }

    private fun sizeOrDefault(): Int {
        val selected = clusterCount
        return selected ?: MapConfig.linkMinZoom
    }

    private fun init() {
        setLayerFlags(16)
    }

    /**
     * Set the style used for points without their own style; it also decides the marker color.
     */
    fun setStyle(style: PolylineStyle?) {
        // Must run before clusterStyleOverride is replaced, while the old style can still be
        // matched.
        refreshHolder()
        val defaultIcon = IconSettings.defaultIcon().get()
        clusterStyleOverride = style ?: IconStyles.create(defaultIcon)
        val current = clusterStyleOverride
        // The marker color comes from the icon, except when the style has no icon or uses the
        // default icon.
        val color = if (current != null && current.iconName() != null && current.iconName() != defaultIcon) {
            BitmapTools.dominantColor(IconStyles.iconOf(current))
        } else {
            BitmapTools.defaultColor()
        }
        clusterRenderer.shadowMarker = ShadowMarker(color, ShadowMarker.Shape.CIRCLE)
    }

    /**
     * A point that passes the check is restored when labels are enabled; any other point without a
     * style gets its icon style, or the override style if that gives none.
     */
    private fun sync(track: Track) {
        val ok = clusterLabelEnabled && PointChecks.check(track, false)
        if (ok) {
            PointChecks.restore(track)
            return
        }
        val existing = track.styleOrNull()
        if (existing == null) {
            track.setStyle(IconStyles.create(PointIcons.iconName(track)))
            track.setSecondaryStyle(null)
            if (track.styleOrNull() == null) {
                val style = clusterStyleOverride
                if (style != null) {
                    track.setStyle(style)
                }
            }
        }
    }

    /**
     * Removes the current override style from the points that use it, so sync gives them the new
     * one.
     */
    private fun refreshHolder() {
        val holder = clusterStyleOverride
        if (holder == null) {
            return
        }
        val values = trackMap.values
        for (track in values) {
            val style = track.styleOrNull()
            if (style == null || style != holder) {
                continue
            }
            track.setStyle(null)
            track.setSecondaryStyle(null)
        }
    }

    fun setCanvasRenderer(renderer: CanvasRenderer) {
        // The marker of the old renderer is carried over to the new one.
        val marker = clusterRenderer.shadowMarker
        clusterRenderer = renderer
        clusterRenderer.shadowMarker = marker
    }

    private fun onPaintMenu() {
        if (mapScreen().mode() == MapScreen.Mode.NORMAL) {
            when (clusterMenu) {
                MenuMode.DISABLED -> clusterRenderer.resetScale()
                MenuMode.BASED_ON_PREF -> clusterRenderer.updateScale(mapScreen())
                MenuMode.BASED_ON_PREF_LP -> clusterRenderer.updateScaleFromPercent(mapScreen())
                MenuMode.BASED_ON_MAP -> clusterRenderer.updateScaleFromSize(mapScreen())
            }
        } else {
            clusterRenderer.updateScale(mapScreen())
        }
    }

    fun addTrack(track: Track?): Boolean {
        if (track == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "addPoint(), failed!")
            }
            // A null point is logged as a warning and nothing changes.
            return false
        }
        synchronized(syncLock) {
            sync(track)
            // A point with an existing id replaces the earlier entry.
            trackMap[track.id()] = track
            rebuild()
        }
        return true
    }

    fun addTracks(list: List<Track>) {
        synchronized(syncLock) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val track = iterator.next()
                sync(track)
                trackMap[track.id()] = track
            }
            rebuild()
        }
    }

    fun replaceTracks(list: List<Track>) {
        synchronized(syncLock) {
            trackMap.clear()
            addTracks(list)
        }
    }

    fun removeTrack(id: Long): Boolean {
        synchronized(syncLock) {
            val track = trackMap.remove(id)
            if (track == null) {
                return false
            }
            rebuild()
        }
        return true
    }

    private fun rebuild() {
        val trackList = ArrayList<Track>()
        visibleTracks = ArrayList()
        val points = ArrayList<GeoPoint>()
        for (track in trackMap.values) {
            trackList.add(track)
            points.add(track.point())
            val selectedMarker = track.linkedItem()
            if (selectedMarker != null) {
                // Lines are drawn for points that are selected themselves or whose linked item is
                // a selected Track.
                if (TrackTools.isSelected(track)) {
                    visibleTracks.add(track)
                } else {
                    if (selectedMarker is Track && TrackTools.isSelectedTrack(selectedMarker)) {
                        visibleTracks.add(track)
                    }
                }
            }
        }
        // trackArray and points are filled in the same order from trackMap, so index i in
        // clusterXs and clusterYs always refers to trackArray[i].
        trackArray = trackList.toTypedArray()
        setPoints(points)
    }

    fun trackCount(): Int {
        return trackMap.size
    }

    fun hasTrack(id: Long): Boolean {
        return trackMap[id] != null
    }

    fun trackById(id: Long): Track? {
        return trackMap[id]
    }

    fun tracks(): Array<Track> {
        if (!initIfNeeded()) {
            updateGroups()
        }
        return trackArray
    }

    fun forEachTrack(action: (Track) -> Unit) {
        synchronized(syncLock) {
            val iterator = trackMap.values.iterator()
            while (iterator.hasNext()) {
                action(iterator.next())
            }
        }
    }

    override fun canDraw(): Boolean {
        if (!visibleWhenEmpty && trackCount() == 0) {
            return false
        }
        return if (!MapSettings.pointsEnabled().value()) false else super.canDraw()
    }

    override fun initializeItem(): Boolean {
        val count = trackCount()
        // With no points there is nothing to index, so the item reports it is not initialized.
        if (count == 0) {
            return false
        }
        synchronized(syncLock) {
            // the points are projected to the screen first (clusterXs, clusterYs)
            if (initPoints()) {
                if (trackArray.isNotEmpty() && clusterXs != null) {
                    if (visibleTracks.size > 0) {
                        if (ContentManager.get().isLoading()) {
                            // Link positions depend on loaded content, so the item stays
                            // uninitialized and is tried again later.
                            return false
                        }
                        // each linked point stores two coordinates: the point and its linked item
                        linkXs = DoubleArray(visibleTracks.size shl 1)
                        linkYs = DoubleArray(visibleTracks.size shl 1)
                        linkHighlighted = BooleanArray(visibleTracks.size)
                        linkCaptured = BooleanArray(visibleTracks.size)
                        val finalStyle = StyleRegistry.byName("Final Location")
                        val stageStyle = StyleRegistry.byName("Physical Stage")
                        val linkPoints = PointList(0)
                        val size = visibleTracks.size
                        for (i in 0 until size) {
                            val track = visibleTracks[i]
                            val target = track.linkedItem() as Track
                            val targetPoint = target.point()
                            val start = i shl 1
                            linkXs!![start] = track.point().longitude()
                            linkYs!![start] = track.point().latitude()
                            val end = start + 1
                            linkXs!![end] = targetPoint.longitude()
                            linkYs!![end] = targetPoint.latitude()
                            linkHighlighted!![i] = track.styleOrNull() == finalStyle
                            // The capture circle is drawn at a linked point only when its style is
                            // Final Location or Physical Stage, the target is linkable, and the
                            // target's layer has its capture circle active.
                            if (track.styleOrNull() != finalStyle && track.styleOrNull() != stageStyle ||
                                !TrackTools.isLinkable(target)
                            ) {
                                linkCaptured!![i] = false
                            } else {
                                val layerId = ContentManager.get().layerIdOf(target.id())
                                val layer = ContentManager.get().layerById(layerId, false)
                                linkCaptured!![i] = layer != null && layer.clusterActive
                            }
                            linkPoints.add(linkXs!![end], linkYs!![end], false)
                        }
                        val transform = mapScreen().transform()
                        // Projects the link coordinates in place; from here on linkXs and linkYs
                        // hold screen-space values, not longitude and latitude.
                        transform.project(linkXs!!, linkYs!!)
                        setExtraPoints(linkPoints)
                    } else {
                        linkXs = null
                        linkYs = null
                    }
                    val index = SpatialIndex(10)
                    val length = trackArray.size
                    for (i in 0 until length) {
                        sync(trackArray[i])
                        // Points with invalid projected coordinates are left out of the index, so
                        // they are never drawn or hit-tested through it.
                        if (NumberUtils.isValid(clusterXs!![i]) && NumberUtils.isValid(clusterYs!![i])) {
                            val bounds = TrackTools.iconBounds(
                                trackArray[i],
                                clusterXs!![i].toFloat(),
                                clusterYs!![i].toFloat(),
                                clusterRenderer.scale
                            )
                            index.insert(
                                BoundingBox(
                                    bounds.left.toDouble(),
                                    bounds.right.toDouble(),
                                    bounds.top.toDouble(),
                                    bounds.bottom.toDouble()
                                ),
                                i
                            )
                        }
                    }
                    index.build()
                    pointIndex = index
                    // Clusters depend on the new coordinates, so the next onDraw rebuilds them.
                    clusterGroups = null
                    return true
                }
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "initializeItem(), no initialized points!")
                }
                return false
            }
        }
        return false
    }

    override fun onVisible(value: Boolean) {
        super.onVisible(value)
        if (value) {
            // The index is dropped on becoming visible; until initializeItem runs again, onDraw
            // draws no individual points.
            pointIndex = null
        }
    }

    override fun onOffset(
        dx: Float,
        dy: Float,
        b: Boolean
    ) {
        val bounds = getBoundsRect()
        // Moves the existing bounds in place; nothing is done when there are no bounds.
        bounds?.offset(dx, dy)
    }

    override fun onDraw(canvas: Canvas, viewport: ViewportTransform) {
        if (clusterGroups == null) {
            // A failed build is stored as an empty list, so it is not retried until initializeItem
            // clears clusterGroups again.
            val clusters = try {
                buildClusters()
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "drawItemPlastic($canvas, $viewport)")
                }
                ArrayList<Cluster>()
            }

            clusterGroups = clusters
        }
        // When clusters exist, every point is drawn through its cluster and the spatial index is
        // not used.
        if (drawGroups(clusterGroups, canvas, viewport)) {
            return
        }
        val holder = pointIndex
        if (holder == null) {
            return
        }
        val rect = DoubleRect(MapItemLayer.viewBounds)
        // The index holds coordinates without drawOffset, so the view rectangle is shifted back
        // before the query.
        rect.offset(-drawOffset[0], -drawOffset[1])
        val neighbors = holder.query(BoundingBox(rect.left, rect.right, rect.top, rect.bottom))
        drawPoints(neighbors, canvas, viewport)
    }

    private fun drawPoints(list: List<Int>, canvas: Canvas, transform: ViewportTransform) {
        clusterPairs.clear()
        val radius = radius()
        // With text disabled and the global preference set to always, labels fall back to showing
        // on hover.
        val mode = if (!clusterTextEnabled &&
            MapSettings.labels().get() == ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_ALWAYS)
        ) {
            ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_ON_HOVER)
        } else radius
        val measure = if (mode != ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_ALWAYS)) false else {
            LabelRenderer.isScaleVisible(measureState())
        }
        // Links and selected points are only drawn past the zoom offset, e.g. with a size of 5
        // from zoom 14 upward.
        val dotsVisible = MapItemLayer.zoomLevel - 8 > sizeOrDefault()
        val labelsByDefault = when (labelVisibility) {
            MapItemLayer.Mode.ALWAYS -> true
            MapItemLayer.Mode.DEFAULT -> MapSettings.labels().showLabels()
            MapItemLayer.Mode.DISABLE -> false
        }
        val activeLayer = isActiveLayer()
        clusterRenderer.bind(canvas, activeLayer, clusterStyleOverride)
        onPaintMenu()

        // lines between linked points
        if (dotsVisible && MapConfig.drawLinks && !linksDrawn) {
            val xs = linkXs
            if (xs != null && xs.isNotEmpty()) {
                val length = linkXs!!.size
                // Walks start and end pairs; i / 2 is the index into linkHighlighted and
                // linkCaptured.
                for (i in 0 until length step 2) {
                    clusterOffset[0] = linkXs!![i].toFloat() + drawOffset[0]
                    clusterOffset[1] = linkYs!![i].toFloat() + drawOffset[1]
                    transform.apply(clusterOffset)
                    linkEnd[0] = linkXs!![i + 1].toFloat() + drawOffset[0]
                    linkEnd[1] = linkYs!![i + 1].toFloat() + drawOffset[1]
                    transform.apply(linkEnd)
                    val linkIndex = i / 2
                    if (linkCaptured!![linkIndex]) {
                        drawCapture(canvas, clusterOffset[0], clusterOffset[1], linkedCaptureColor)
                    }
                    MapItemLayer.drawLine(
                        canvas, clusterOffset[0], clusterOffset[1], linkEnd[0], linkEnd[1],
                        if (linkHighlighted!![linkIndex]) linkHighlightPaint else linkPaint
                    )
                }
            }
        }

        val size = list.size
        for (position in 0 until size) {
            val trackIndex = list[position]
            val track = trackArray[trackIndex]
            // Without projected coordinates nothing can be placed, so drawing stops.
            val dots = clusterXs ?: return
            if (track.isPlaying() && (!TrackTools.isSelected(track) || dotsVisible)) {
                clusterOffset[0] = dots[trackIndex].toFloat() + drawOffset[0]
                clusterOffset[1] = clusterYs!![trackIndex].toFloat() + drawOffset[1]
                transform.apply(clusterOffset)
                if (clusterActive) {
                    drawCapture(canvas, clusterOffset[0], clusterOffset[1], captureColor)
                }
                if (isOnScreen(clusterOffset[0], clusterOffset[1])) {
                    val style = track.styleOrNull()
                    val edited = PointChecks.check(track, false)
                    if (clusterLabelEnabled) {
                        if (drawModeOrDefault() == DrawMode.BASIC_ONLY && edited) {
                            continue
                        }
                        if (edited) {
                            if (!activeLayer) {
                                continue
                            }
                            if (!track.isHovered()) {
                                // The faded style is only temporary; the original style is put
                                // back right after drawTrack.
                                track.setStyle(FadedStyles.alpha(0.3f))
                            }
                        }
                    }
                    drawTrack(track, clusterOffset[0], clusterOffset[1], clusterRenderer)
                    track.setStyle(style)
                    if (track.isHovered()) {
                        // Hovered labels are postponed until all icons are drawn so they appear on
                        // top.
                        clusterPairs.add(Pair(trackIndex, clusterRenderer.extent))
                    } else if (measure && !edited && labelsByDefault) {
                        LabelRenderer.addTrackLabel(
                            measureState(), track, clusterOffset[0],
                            clusterOffset[1] + clusterRenderer.extent
                        )
                    }
                }
            }
        }
        // The && binds first: hovered labels are drawn when labels show always, or in hover mode
        // when at most 3 points are hovered.
        if (measure || mode == ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_ON_HOVER) && clusterPairs.size <= 3) {
            for (labelPair in clusterPairs) {
                val trackIndex = labelPair.first
                val extent = labelPair.second
                clusterOffset[0] = clusterXs!![trackIndex].toFloat() + drawOffset[0]
                clusterOffset[1] = clusterYs!![trackIndex].toFloat() + drawOffset[1]
                transform.apply(clusterOffset)
                val trackOrNull = trackArray[trackIndex]
                LabelRenderer.addTrackLabel(
                    measureState(), trackOrNull, clusterOffset[0], clusterOffset[1] + extent,
                    true
                )
            }
        }
    }

    protected open fun drawTrack(track: Track, x: Float, y: Float, renderer: CanvasRenderer) {
        val state: CanvasRenderer.DrawMode
        // Highlighted and hovered points are drawn even when not playing; other points are
        // skipped.
        if (selectedIds.contains(track.id())) {
            state = CanvasRenderer.DrawMode.HIGHLIGHTED
        } else if (track.isHovered()) {
            state = CanvasRenderer.DrawMode.ON_HOVER
        } else {
            if (!track.isPlaying()) {
                return
            }
            state = CanvasRenderer.DrawMode.NORMAL
        }
        renderer.draw(track, state, x, y)
    }

    private fun drawCapture(canvas: Canvas, x: Float, y: Float, color: Int) {
        // Paints are created on the first call; the fill color is reset on every call because
        // linked and plain circles use different colors.
        if (clusterLabelPaint == null) {
            val paint = Paint(1)
            paint.isAntiAlias = true
            paint.color = color
            paint.style = Paint.Style.FILL
            clusterLabelPaint = paint
            val stroke = Paint(paint)
            stroke.style = Paint.Style.STROKE
            stroke.strokeWidth = `access$300`.read(1.0f)
            stroke.color = ThemeColors.accent()
            clusterShadowPaint = stroke
        }
        clusterLabelPaint!!.color = color
        // capture circle of 161 metres around the point
        val radius = mapScreen().projection().pixelsPerMeter() * 161.0f
        canvas.drawCircle(x, y, radius, clusterLabelPaint!!)
        canvas.drawCircle(x, y, radius, clusterShadowPaint!!)
    }

    override fun onGroupsDraw(
        result: MutableList<FeatureQuery.Result>,
        rect: RectF,
        mode: MapItemLayer.SelectionMode
    ) {
        if (!interactive) {
            return
        }
        val xs = clusterXs
        val ys = clusterYs
        // Hit testing runs only while the projected coordinates match the current number of
        // points.
        if (xs != null && xs.size == trackMap.size) {
            val ids = clusterPendingIds
            for (i in ids.size - 1 downTo 0) {
                val id = ids[i]
                val tracks = trackArray
                if (id < tracks.size) {
                    val track = tracks[id]
                    // Clears the hover flag of the previous hits before new hits are collected.
                    if (track.isHovered()) {
                        track.setHovered(false)
                    }
                }
            }
            clusterPendingIds.clear()
            // No new hits are collected while the map is animating.
            if (mapScreen() != null && !mapScreen().projection().isAnimating()) {
                val area = RectF(
                    rect.left - drawOffset[0],
                    rect.top - drawOffset[1],
                    rect.right - drawOffset[0],
                    rect.bottom - drawOffset[1]
                )
                val index = pointIndex ?: return
                val found = index.query(
                    BoundingBox(
                        area.left.toDouble(),
                        area.right.toDouble(),
                        area.top.toDouble(),
                        area.bottom.toDouble()
                    )
                )
                clusterPendingIds.addAll(found)
                val hits = ArrayList<Track>()
                val activeLayer = isActiveLayer()
                val size = clusterPendingIds.size
                for (i in 0 until size) {
                    val trackIndex = clusterPendingIds[i]
                    val track = trackArray.getOrNull(trackIndex)?.takeIf { it.isPlaying() } ?: continue
                    val edited = PointChecks.check(track, false)
                    // Uses the same rule as drawing, so points hidden in BASIC_ONLY mode cannot be
                    // picked.
                    if ((!clusterLabelEnabled || drawModeOrDefault() != DrawMode.BASIC_ONLY || !edited) &&
                        TrackTools.hitTest(
                            track, area, xs[trackIndex].toFloat(), ys!![trackIndex].toFloat(),
                            clusterRenderer.scale, activeLayer
                        )
                    ) {
                        hits.add(track)
                    }
                }
                if (hits.isNotEmpty()) {
                    val selected = hits.toTypedArray()
                    for (track in selected) {
                        result.add(FeatureQuery.Result(itemType(), track, this))
                    }
                    onSelect(mode, selected)
                }
            }
        }
    }

    override fun addBounds(builder: BoundsBuilder) {
        if (!initIfNeeded()) {
            return
        }
        for (track in trackArray) {
            builder.add(LocationTools.toLocation(track))
        }
    }

    private fun buildClusters(): List<Cluster> {
        val xs = clusterXs ?: return ArrayList()
        val length = xs.size
        val bounds = getBoundsRect()!!
        // Average bounds area per point; for example, a 1000 by 500 box holding 50 points gives
        // 10000 per point.
        val areaPerPoint = bounds.width() * bounds.height() / length
        val density = `access$300`.RemoteActionCompatParcelizer * `access$300`.IconCompatParcelizer / areaPerPoint
        val clustering = when (clusterMode) {
            MapItemLayer.Mode.ALWAYS -> true
            MapItemLayer.Mode.DEFAULT -> MapSettings.clustering().value()
            MapItemLayer.Mode.DISABLE -> false
        }
        // Clustering needs the mode to allow it, more than 10 points, and a density above 5;
        // otherwise the empty list sends onDraw to the per-point path.
        if (!(clustering && length > 10 && density > 5.0f)) {
            return ArrayList()
        }
        val list = ArrayList<Cluster>()
        // The threshold grows with the point count: under 100 points it is 25, under 1000 it is
        // 35, otherwise 50, before passing through `access$300`.read.
        val distanceDp = if (length < 100) 25.0f else if (length < 1000) 35.0f else 50.0f
        val distance = `access$300`.read(distanceDp).toDouble()
        val distanceSq = distance * distance
        // Two points join a group when their squared distance is below twice the squared
        // threshold, so with d = 25 the limit is 625 + 625 = 1250, about 35.4 in plain distance.
        val maxDistance = distanceSq + distanceSq

        // points sorted by x, so the scan for neighbours can stop once x is too far
        val indexes = IntArray(xs.size) { it }.toTypedArray()
        Arrays.sort(indexes) { first, second ->
            java.lang.Double.compare(clusterXs!![first] - clusterXs!![second], 0.0)
        }
        val pending = IntList()
        for (index in indexes) {
            if (trackArray[index].isPlaying()) {
                pending.add(index)
            }
        }
        val ys = clusterYs!!
        while (pending.size() > 0) {
            val first = pending.get(0)
            pending.removeAt(0)
            val group = IntList()
            group.add(first)
            var i = 0
            while (i < pending.size()) {
                val other = pending.get(i)
                val dx = (xs[other] - xs[first]) * (xs[other] - xs[first])
                // Only the squared x gap is tested here; later points in pending have larger x, so
                // none of them can be inside the limit either.
                if (dx > maxDistance) {
                    break
                }
                if (dx + (ys[other] - ys[first]) * (ys[other] - ys[first]) < maxDistance) {
                    group.add(other)
                    pending.removeAt(i)
                    // The matching point was removed, so the index steps back to look at the point
                    // that moved into its place.
                    i--
                }
                i++
            }
            val cluster = Cluster()
            val groupSize = group.size()
            for (j in 0 until groupSize) {
                cluster.add(group.get(j))
            }
            cluster.finish()
            list.add(cluster)
        }
        return list
    }

    private fun drawGroups(clusters: List<Cluster>?, canvas: Canvas, transform: ViewportTransform): Boolean {
        if (clusters == null || clusters.isEmpty()) {
            return false
        }
        linksDrawn = false
        for (cluster in clusters) {
            cluster.draw(canvas, transform)
        }
        linksDrawn = false
        return true
    }

    open fun onSelect(mode: MapItemLayer.SelectionMode, tracks: Array<Track>) {
    }

    override fun onDrawText(canvas: Canvas, x: Int, y: Int) {
    }

    protected open fun drawClusterSizes(ids: List<Int>, tracks: Array<Track>): Bitmap? {
        return null
    }

    enum class DrawMode {
        ALL,
        BASIC_ONLY
    }

    enum class MenuMode {
        DISABLED,
        BASED_ON_PREF,
        BASED_ON_PREF_LP,
        BASED_ON_MAP
    }

    companion object {
        /**
         * Matches the zoom offset subtracted when deciding whether links are drawn.
         */
        const val LINK_ZOOM_OFFSET = 8

        // static caches
        private val lineWidth: Float = `access$300`.read(MapConfig.lineWidthDp)
        private val linkPaint = Paint(1).apply {
            color = Color.argb(125, 255, 0, 0)
            strokeWidth = lineWidth
        }
        private val linkHighlightPaint = Paint(1).apply {
            color = Color.argb(200, 255, 0, 0)
            // The highlighted line is twice the base width, but at least 2.
            strokeWidth = max(lineWidth * 2.0f, 2.0f)
        }
        private val captureColor = Color.argb(75, 150, 100, 100)
        private val linkedCaptureColor = Color.argb(75, 100, 150, 100)
        private val clusterMatrix = Matrix()
    }

    inner class Cluster {
        private var bitmap: Bitmap? = null
        private var scale = 0f
        private var bounds: DoubleRect? = null
        private var text: String? = null
        private val members = ArrayList<Int>()

        fun add(trackIndex: Int) {
            members.add(trackIndex)
        }

        fun finish() {
            // scale holds a rotation angle from 0 to 360, chosen once so the symbol does not turn
            // between frames; a custom bitmap is not rotated.
            scale = (Math.random() * 360.0).toFloat()
            val size = members.size
            // Groups of fewer than 3 points get no text and are drawn as plain points by draw.
            text = if (size >= 3) size.toString() else null
            for (trackIndex in members) {
                val x = clusterXs!![trackIndex].toFloat()
                val y = clusterYs!![trackIndex].toFloat()
                val rect = bounds
                if (rect == null) {
                    // The first member starts a box 2 units wide around itself, and each further
                    // member extends it.
                    bounds = DoubleRect(x - 1.0f, y - 1.0f, x + 1.0f, y + 1.0f)
                } else {
                    rect.extend(x, y)
                }
            }
            if (size >= 3) {
                val custom = drawClusterSizes(members, trackArray)
                if (custom != null) {
                    bitmap = custom
                    scale = 0f
                    return
                }
                // Int.MIN_VALUE marks the color as not yet computed; it is taken once from the
                // first member of the first large group and is not recomputed in this class.
                if (clusterColor == Int.MIN_VALUE) {
                    clusterColor = BitmapTools.dominantColor(
                        IconStyles.iconOf(trackArray[members[0]].styleOrNull())
                    )
                    val symbol = BitmapLoader.load(R.drawable.var_grouping_symbol)
                    clusterBitmap = BitmapTools.tint(symbol, clusterColor)
                }
            }
        }

        fun draw(canvas: Canvas, transform: ViewportTransform) {
            // Groups whose bounds do not intersect the view are not drawn at all.
            if (!hasLabel()) {
                return
            }
            if (!Texts.hasText(text)) {
                drawPoints(members, canvas, transform)
                linksDrawn = true
                return
            }
            val rect = bounds!!
            clusterOffset[0] = rect.centerX() + drawOffset[0]
            clusterOffset[1] = rect.centerY() + drawOffset[1]
            transform.apply(clusterOffset)
            val custom = bitmap != null
            val symbol = (if (custom) bitmap else clusterBitmap)!!
            clusterMatrix.reset()
            clusterMatrix.preTranslate(
                clusterOffset[0] - symbol.width / 2.0f,
                clusterOffset[1] - symbol.height / 2.0f
            )
            if (!custom) {
                // generic symbol is stretched around the text and randomly rotated
                val size = ClusterPaints.textPaint().measureText(text) + `access$300`.read(16.0f)
                // The scale factor is size / (width / 2), so the drawn symbol is twice the text
                // width plus padding: width 40 and size 30 give factor 1.5 and a 60 pixel symbol.
                clusterMatrix.preScale(
                    size / (symbol.width / 2.0f), size / (symbol.height / 2.0f),
                    symbol.width / 2.0f, symbol.height / 2.0f
                )
                clusterMatrix.preRotate(scale, symbol.width / 2.0f, symbol.height / 2.0f)
            }
            canvas.drawBitmap(symbol, clusterMatrix, BitmapTools.bitmapPaint())
            val textX: Float
            val textY: Float
            val textPaint = ClusterPaints.textPaint()
            if (custom) {
                // A custom bitmap is drawn unscaled, with the count on a badge at its top-right
                // corner.
                textX = clusterOffset[0] + symbol.width / 2.0f
                textY = clusterOffset[1] + (textPaint.textSize - textPaint.descent()) / 2.0f -
                    symbol.height / 2.0f
                canvas.drawCircle(
                    textX, clusterOffset[1] - symbol.height / 2.0f,
                    `access$300`.read(8.0f), ClusterPaints.badgePaint()
                )
            } else {
                textX = clusterOffset[0]
                // Moves the baseline down by half of (textSize - descent) so the text sits centred
                // on the symbol.
                textY = (textPaint.textSize - textPaint.descent()) / 2.0f + clusterOffset[1]
            }
            // The stroke is drawn before the fill so the outline stays behind the letters.
            canvas.drawText(text!!, textX, textY, ClusterPaints.textStrokePaint())
            canvas.drawText(text!!, textX, textY, ClusterPaints.textPaint())
        }

        private fun hasLabel(): Boolean {
            if (members.size > 0) {
                val rect = bounds
                if (rect != null && intersects(rect, true)) {
                    return true
                }
            }
            return false
        }
    }

    // MapItemLayer's state under the names this class reads it by: the drawn points' screen
    // coordinates (drawX/drawY), the offset gathered while the map moves, the map content drawn on
    // and the screen bounds of the layer
    private val drawOffset: FloatArray
        get() = offset
    private val clusterXs: DoubleArray?
        get() = drawX
    private val clusterYs: DoubleArray?
        get() = drawY

    private fun mapScreen(): MapScreen = getMapContent()

    /** State of the frame being drawn, that the labels are collected with ([LabelRenderer]). */
    private fun measureState(): MeasureState = mapScreen().getItemManager().measureState

    /**
     * The layer's level among the map's items (MapItemLayer's layer index: the item manager draws
     * the items level by level, see MapContent.draw); a points layer is on level 16 unless the
     * manager is given another.
     */
    private fun setLayerFlags(level: Int) {
        setLayerIndex(level)
    }

    /** Priority of this layer's hits: its level, so the points of upper levels come first. */
    private fun itemType(): Int = layerIndex

    /**
     * The layer is the one worked on: its edited points show (faded) and can be picked. This
     * version knows no other state of a layer than enabled: every drawn layer is.
     */
    private fun isActiveLayer(): Boolean = isEnabled

    /**
     * Where the links' ends (the linked items) lie: the layer's bounds grow to hold them, so the
     * layer is drawn while a link crosses the view.
     */
    private fun setExtraPoints(box: PointList) {
        applyBoxRect(box)
    }

    private fun getBoundsRect(): RectF? = getBounds()

    /** The points drawn, in the order of [trackArray] (the item's points, see MapGraphicItem). */
    private fun setPoints(points: List<GeoPoint>) {
        updatePoints(points)
    }

    /** The layer is initialized (its points projected) for the current map. */
    private fun initIfNeeded(): Boolean = isReady()

    /** Initializes the layer for the current map (MapItemLayer.initialize). */
    private fun updateGroups() {
        initialize()
    }

    private fun isOnScreen(x: Float, y: Float): Boolean = isPointVisible(x, y)

    private fun intersects(rect: DoubleRect, clip: Boolean): Boolean = isRectVisible(rect, clip)

    /** The point of the given id this layer holds, null if none. */
    fun findPoint(id: Long): Track? = trackById(id)

    /**
     * Index of the drawn points by their screen boxes: which points lie in a rectangle (a JTS
     * STRtree of the given node capacity, its items the points' indexes).
     */
    private class SpatialIndex(nodeCapacity: Int) {
        private val tree = org.locationtech.jts.index.strtree.STRtree(nodeCapacity)

        fun insert(box: BoundingBox, index: Int) {
            tree.insert(box.envelope, index)
        }

        fun build() {
            tree.build()
        }

        @Suppress("UNCHECKED_CAST")
        fun query(box: BoundingBox): List<Int> = tree.query(box.envelope) as List<Int>
    }

    /** Box of the index from its edges: left, right, top, bottom. */
    private class BoundingBox(left: Number, right: Number, top: Number, bottom: Number) {
        val envelope = org.locationtech.jts.geom.Envelope(left.toDouble(), right.toDouble(),
                top.toDouble(), bottom.toDouble())
    }

    // the map content (MapScreen: this file imports MapContent under that name) as this class
    // reads it: its mode, its animation and the projection of longitudes and latitudes to points
    // of the view
    private fun MapScreen.mode(): MapScreen.Mode = mode

    /** The content is animating (MapScreen.projection() is its Projection). */
    private fun MapScreen.Projection.isAnimating(): Boolean = getMapContent().isAnimating()

    private fun MapScreen.transform(): ContentProjection = ContentProjection(this)

    /** Projection of the map content's view. */
    private class ContentProjection(private val content: MapScreen) {

        /** Longitudes [xs] and latitudes [ys] turned in place into points of the view. */
        fun project(xs: DoubleArray, ys: DoubleArray) {
            content.projection.toMapUnits(xs, ys)
            content.projection.toScreen(xs, ys)
        }
    }

    /** Maps the point [xy] (x, y) in place through the view's transform. */
    private fun ViewportTransform.apply(xy: FloatArray) {
        mapPoints(xy)
    }

    /** Name of the icon of the style, null when it has no icon. */
    private fun PolylineStyle.iconName(): String? = iconUrl

    /** A setting read as a value. */
    private fun interface Flag {
        fun value(): Boolean
    }

    /** A text setting read as a value. */
    private fun interface Text {
        fun get(): String
    }

    /** Settings of the points on the map, as this layer reads them (from PrefsRegistry). */
    private object MapSettings {

        /** How labels of points show: R.integer.VALUE_LABEL_SHOW_ALWAYS or _NEVER (point labels setting). */
        fun labels(): LabelMode = LabelMode

        /** Points are drawn on the map: no setting of this version hides them. */
        fun pointsEnabled(): Flag = Flag { true }

        /** Points close to each other are grouped (the grouping setting). */
        fun clustering(): Flag = Flag { PrefsRegistry.poiGrouping.resolveValue() }
    }

    /** The label mode of points, from the point labels setting. */
    private object LabelMode {

        fun get(): Int = ResourceUtils.getInteger(
            if (PrefsRegistry.mapPointLabels.resolveValue()) R.integer.VALUE_LABEL_SHOW_ALWAYS
            else R.integer.VALUE_LABEL_SHOW_NEVER
        )

        fun showLabels(): Boolean = get() != ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_NEVER)
    }

    /** Icons of points, as this layer reads them. */
    private object IconSettings {

        /** Icon of points that have none of their own: the default icon setting. */
        fun defaultIcon(): Text = Text { PrefsRegistry.pointDefaultIcon.readValue() }
    }

    /** Styles of points made from their icons. */
    private object IconStyles {

        /** A style that shows the icon [icon] at its own size. */
        fun create(icon: String): PolylineStyle = PolylineStyle().apply { setIcon(icon, 1.0f) }

        /** Bitmap of the icon of [style], null when it has none or it can't be read. */
        fun iconOf(style: PolylineStyle?): Bitmap? = style?.iconUrl?.let { app.BitmapLoader.load(it) }
    }

    /**
     * Styles of the points drawn faded (the edited points of a route over the others): the default
     * icon with the opacity [alpha] (0 to 1); the styles keep an opacity only on their line style.
     */
    private object FadedStyles {

        fun alpha(alpha: Float): PolylineStyle = IconStyles.create(IconSettings.defaultIcon().get()).apply {
            lineStyle = LineStyle().apply { opacity = alpha }
        }
    }

    /** Paints of the cluster symbols' counts. */
    private object ClusterPaints {
        private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = `access$300`.read(14.0f)
            isFakeBoldText = true
        }
        private val textStroke = Paint(text).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = `access$300`.read(3.0f)
        }
        private val badge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.RED
            style = Paint.Style.FILL
        }

        fun textPaint(): Paint = text

        fun textStrokePaint(): Paint = textStroke

        fun badgePaint(): Paint = badge
    }

    /** Fixed values of the drawing of points and the links between them. */
    private object MapConfig {

        /**
         * Links and selected points show only when the zoom less 8 is above this (5: from zoom
         * 14), unless [setSizeOverride] gives another.
         */
        const val linkMinZoom = 5

        /** Links between points and their linked items are drawn. */
        const val drawLinks = true

        /** Width of the link lines in dp. */
        const val lineWidthDp = 2.0f
    }

    /** The theme of the app's screens. */
    private object MapTheme {

        /** The app shows its night (dark) colors. */
        fun isNightMode(): Boolean = AppContext.get().resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
    }

    /** The items of the map's points, as the links between points read them. */
    private object ContentManager {

        /** The items of the map the layers draw on. */
        fun get(): MapItemManager = MapItemLayer.mapContent.getItemManager()
    }

    /**
     * The items are still being loaded: this version loads no points in the background (the
     * manager holds every layer's points once they are added), so never.
     */
    private fun MapItemManager.isLoading(): Boolean = false

    /** Id (the key in the manager) of the points layer holding the point [pointId], null if none. */
    private fun MapItemManager.layerIdOf(pointId: Long): String? = findPoint(pointId)?.key

    /**
     * The points layer of the id [layerId], null if none; [create] asks for a new layer when none
     * is there, which no caller here does.
     */
    private fun MapItemManager.layerById(layerId: String?, create: Boolean): ClusterOverlay? =
        if (layerId == null) null else itemByKey(layerId) as? ClusterOverlay

    /**
     * Styles of the waypoints by their type's name (such as "Final Location"): one style for each
     * name, the style a waypoint of that type carries.
     */
    private object StyleRegistry {
        private val styles = HashMap<String, PolylineStyle>()

        fun byName(name: String): PolylineStyle = synchronized(styles) {
            styles.getOrPut(name) { PolylineStyle().apply { this.name = name } }
        }
    }

    /**
     * Checks of the points a route computation adds: a navigation point (one with a turn type) is
     * hidden in [DrawMode.BASIC_ONLY] (the route planner's basic view) and drawn faded otherwise.
     */
    private object PointChecks {

        /** [track] is a navigation point: with [turnsOnly], a turn instruction only. */
        fun check(track: Track, turnsOnly: Boolean): Boolean = TrackChecks.isIgnorable(track, turnsOnly)

        /**
         * Gives the navigation point [track] the icon of its turn type again, its highlight style
         * dropped. This version keeps no turn icons (no icon source by turn type), so a turn point
         * shows the points' default icon.
         */
        fun restore(track: Track) {
            if (IconNames.turnType(track) == TurnType.UNDEFINED) {
                return
            }
            track.setStyle(IconStyles.create(IconSettings.defaultIcon().get()))
            track.setSecondaryStyle(null)
        }
    }

    /** Icons of the points themselves. */
    private object PointIcons {

        /** Tag key a point's own icon is kept under. */
        private const val KEY_ICON = "icon"

        /** The icon of [track]: its own one, else the points' default icon. */
        fun iconName(track: Track): String = track.getTag(KEY_ICON) as? String ?: IconSettings.defaultIcon().get()
    }

    /** Locations of the points. */
    private object LocationTools {

        /** Where [track] lies. */
        fun toLocation(track: Track): GeoPoint = track.point()
    }

    /** The points' icons on the screen, as this layer indexes and hits them. */
    private object TrackTools {

        /**
         * A point is linkable (waypoints link to it and a line is drawn to it) when it is a
         * geocache: it holds geocaching data.
         */
        fun isLinkable(track: Track): Boolean = track.eventData != null

        /** [track] is a geocache whose waypoints are linked to it by lines. */
        fun isSelectedTrack(track: Track): Boolean = isLinkable(track)

        /**
         * [track] is a waypoint of a geocache (its linked item is one): it and its link show only
         * from the zoom the links do.
         */
        fun isSelected(track: Track): Boolean {
            val linked = track.linkedItem()
            return linked is Track && isSelectedTrack(linked)
        }

        /** Half the side of a point's icon at scale 1, in dp (icons are 24 dp). */
        private const val ICON_HALF_DP = 12.0f

        /** Screen box of the icon of [track] drawn at [x], [y] at [scale]. */
        fun iconBounds(track: Track, x: Float, y: Float, scale: Float): RectF {
            val half = `access$300`.read(ICON_HALF_DP) * scale
            return RectF(x - half, y - half, x + half, y + half)
        }

        /** The icon of [track] drawn at [x], [y] at [scale] meets [area]. */
        fun hitTest(track: Track, area: RectF, x: Float, y: Float, scale: Float, active: Boolean): Boolean =
            RectF.intersects(area, iconBounds(track, x, y, scale))
    }
}
