/*
 * Draws one map layer's tiles onto a canvas and keeps the set of tile requests that cover the
 * current view. Each drawMap call copies the content's camera, lets validateScale keep or pick a
 * calibration, clears the sorted tile list and asks the subclass's isReady, whose false result is
 * logged as failed request generation; generateRequests turns the view corners into a tile index
 * range, and requestTile builds each tile's curve, starts its load and files it by priority and
 * distance from the centre. Tiles of the previous frame wait in tileIndex so obtainTile can reuse
 * them. After a calibration change, old non-blank bitmaps are kept in staleTiles and warped onto
 * the new tiles until those load. The tile collections are only touched while holding lock, and
 * the loader is created on first use.
 */
package o

import app.StopWatch
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff
import java.io.IOException
import java.util.concurrent.ExecutionException
import javax.xml.parsers.ParserConfigurationException
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import org.xml.sax.SAXException
import org.locationtech.jts.geom.Geometry
import app.Logger4

/**
 * Subclasses supply the calibrations, tile creation, the zoom and time handed to the loader, and
 * the readiness check. The base class owns the tile bookkeeping, scale checks and drawing.
 */
abstract class MapLayer(val mapContent: MapContent) {

    companion object {}

    /**
     * Current layer bounds.
     */
    lateinit var bounds: Geometry

    /**
     * Set once the layer is destroyed.
     */
    var destroyed: Boolean = false
        private set

    /**
     * Built from the camera copy in every drawMap and passed to each CurveBuilder together with
     * the calibration's own transform; as a lateinit, reading it before the first drawMap throws.
     */
    private lateinit var viewportTransform: ViewportTransform

    /**
     * View corners from the last drawMap; generateRequests uses only entries 0 and 1 as opposite
     * corners and mixes their longitudes and latitudes into four corners.
     */
    private lateinit var trackPoints: Array<Location2>

    /**
     * View geometry used to find tiles that are still visible.
     */
    private lateinit var searchGeometry: Geometry

    /**
     * Copy of the view state's frozen flag, taken in every drawMap. When true, generateRequests
     * skips its scale limits, validateScale keeps the current calibration, and obtainTile gives
     * unloaded tiles cached content.
     */
    private var needsReload: Boolean = false

    /**
     * The needsReload value the current calibration was validated with; when the frozen flag
     * changes, the two differ and validateScale picks again.
     */
    private var cacheEnabled: Boolean = false
    var calibration: Calibration? = null
        private set

    /**
     * Kept between generateRequests calls and reused while its projection equals the
     * calibration's; otherwise a new one is made from the source CRS to the calibration's
     * projection.
     */
    private var projTransformer: ProjTransformer? = null

    /**
     * Forced density, used instead of the preference value when positive.
     */
    private var densityOverride: Float = 0f

    /**
     * Guards tiles, tileIndex and visibleTiles, which drawing and the public tile methods share.
     */
    private val lock = Any()

    /**
     * Scale taken from the camera when the calibration was last validated.
     */
    var globalScale = 1.0
        private set

    /**
     * Set in applyCalibration as globalScale divided by the calibration's resolution relative to
     * its base resolution.
     */
    var currentScale = 1.0
        private set

    /**
     * generateRequests produces no tiles when globalScale / resolution is above this, unless the
     * view is frozen.
     */
    private var upperScaleLimit = MapCamera.defaultMaxScale()

    /**
     * Zoom level of the applied calibration, -1 if none was applied.
     */
    var calibrationIndex = -1
        private set

    /**
     * Requests of the frame being drawn, ordered by the key given in requestTile; emptied at the
     * start of every frame that has a calibration.
     */
    private val tiles = SortedBoundedList<TileImageRequest>()
    /**
     * Requests of the previous frame by tileKey. obtainTile takes out the ones it reuses,
     * releaseAll hands the rest to the loader, and drawMap then refills it from tiles.
     */
    private val tileIndex = TileIndex<TileImageRequest>()
    /**
     * Refilled by drawMap with the tiles that are invalid or come from disk storage; missingTiles
     * counts only the invalid ones.
     */
    protected val visibleTiles = ArrayList<TileImageRequest>()

    /**
     * Created by the first loader() call, with the subclass's zoom and time at that moment;
     * refresh updates the zoom later.
     */
    private val tileRequester: Lazy<TileLoader2> = lazy { TileLoader2(mapContent, currentZoom(), currentTime()) }

    val paintHolder: PaintHolder = PaintHolder(PaintHolder.Kind.MAP)

    /**
     * Whether loaded tile contents are passed to [ShaderHolder].
     */
    var shadersEnabled = true

    /**
     * Calibration index of the previous frame; updateShaders compares it with calibrationIndex
     * before drawMap overwrites it.
     */
    private var lastCalibrationIndex = -1
    /**
     * Density the calibration was validated with; a different density makes validateScale pick
     * again.
     */
    private var lastDensity = 1f

    /**
     * Tiles of an earlier calibration whose bitmap is not blank; drawVisibleTiles consumes them,
     * and updateShaders releases any that are left.
     */
    private val staleTiles = mutableListOf<TileImageRequest>()

    /**
     * Private copy of the content's camera, refreshed at the start of each drawMap so one frame
     * works with one camera state.
     */
    private val camera = MapCamera()

    /**
     * Reused for every warp in drawVisibleTiles instead of allocating a matrix per tile.
     */
    private var tileMatrix = Matrix()

    /**
     * validateScale passes true when picking; the other callers pass false and take the first
     * entry as the smallest scale and lowest zoom and the last entry as the largest scale.
     */
    protected abstract fun loadCalibrations(hq: Boolean): List<Calibration>

    open fun onCalibrationApplied() {
        // hook for subclasses
    }

    /** Hook for subclasses, called once the layer is added to the map content. */
    open fun onCreate() {
    }

    /** Lowest zoom level of the layer's map. */
    open fun getMinZoom(): Int = loadCalibrations(false).firstOrNull()?.zoomLevel() ?: MapTypes.DEFAULT.minIndex()

    /** Shows the layer as the base map of its content, or stops showing it there. */
    open fun setVisible(visible: Boolean) {
        // Clearing only happens when this layer is the visible one, so hiding a layer that is not
        // the base map leaves the current base map in place.
        if (visible) mapContent.setBaseLayer(this) else if (isVisible()) mapContent.setBaseLayer(null)
    }

    /** Tiles of the last drawing whose image isn't loaded yet (drawn blank). */
    val missingTiles: Int
        get() = synchronized(lock) { visibleTiles.count { it.content().isInvalid() } }

    /** Drops the tiles and the calibration in use; the next frame picks them again. */
    fun invalidate() {
        // A full clear resets globalScale to 1.0, so the next validateScale picks a calibration
        // again unless the camera scale is exactly 1.0 and nothing else changed.
        clearCache()
        mapContent.redraw()
    }

    fun calibration(): Calibration? = calibration

    /** Calibration in use (same as [calibration]). */
    val current: Calibration?
        get() = calibration

    /** Scale of the layer's calibrations: the map density. */
    val scale: Float
        get() = density()

    /** Area the view shows now, in the app's geometry (x the longitude, y the latitude). */
    val coverage: o.Geometry
        get() = WktReader().read(mapContent.viewBounds().geometry().toText())

    /** Camera scale the calibrations are picked for. */
    fun tileScale(): Double = viewSize()

    /**
     * Requests the tiles of [calibration] at [zoom] that lie in [area] (the whole view if null);
     * a [layer] other than 0 only fills the part of the view its area covers. The tiles' curves
     * take the calibration's scale (map pixels of an image pixel).
     */
    fun addTile(calibration: Calibration, area: o.Geometry?, zoom: Int, priority: Int, layer: Int) =
        generateRequests(calibration, area?.toJts(), calibration.scaleFactor, priority, layer)

    /**
     * Finds the calibration scale closest to the camera scale multiplied by [scale].
     */
    fun scaleFor(scale: Double): Double {
        // The target is the current camera scale times the factor; for example, camera 2.5 with
        // factor 2 gives 5. When no calibration lies close enough, the target itself is returned.
        val scaleIn = mapContent.camera().scale() * scale
        val calibrations = loadCalibrations(false)
        // A factor of exactly 1.0 takes the zoom-out branch below.
        if (scale > 1.0) {
            // zoom-in, searching in the calibrations order
            var scaleOut = scaleIn
            // Example with resolutions 1, 2, 4, 8 and target 5: 1 and 2 are below and under two
            // thirds of 5, so they are skipped; 4 is below at 0.8, so it is kept and the loop goes
            // on; 8 is 1.6 times 5, so it is not taken, and the result is 4. With target 3.5, 4 is
            // within 4/3 above and ends the search at once.
            for (c in calibrations) {
                if (c.resolution() < scaleIn) {
                    if (c.resolution() / scaleIn >= 0.6666666666666666) {
                        scaleOut = c.resolution()
                    }
                    continue
                }
                if (c.resolution() / scaleIn <= 1.3333333333333333) {
                    scaleOut = c.resolution()
                    break
                }
            }
            return scaleOut
        }
        // zoom-out, searching in the reversed calibrations order
        var scaleOut = scaleIn
        // Example with the same resolutions walked backwards and target 5: 8 is not below, and 1.6
        // is not under 4/3, so it is skipped; 4 is below at 0.8, above two thirds, so it is taken
        // and the loop stops with 4.
        for (c in calibrations.reversed()) {
            if (!(c.resolution() < scaleIn)) {
                if (c.resolution() / scaleIn < 1.3333333333333333) {
                    scaleOut = c.resolution()
                }
                continue
            }
            if (c.resolution() / scaleIn > 0.6666666666666666) {
                scaleOut = c.resolution()
                break
            }
        }
        return scaleOut
    }

    /**
     * Falls back to the camera default when the subclass has no calibrations; maxScale then has no
     * upper bound.
     */
    fun minScale() = loadCalibrations(false).firstOrNull()?.scale() ?: MapCamera.defaultMinScale()

    fun maxScale() = loadCalibrations(false).lastOrNull()?.scale() ?: Double.POSITIVE_INFINITY

    /** Smallest scale of this map, relative to the camera's (same as [minScale]). */
    fun minScaleFactor(): Double = minScale()

    /**
     * Any positive override wins; zero or negative means the preference's density is used.
     */
    fun density() = if (densityOverride > 0) densityOverride else RenderPrefs.mapDensity().getScale()

    /**
     * Counts every request of the frame, including out-of-coverage and placeholder ones.
     */
    val tileCount
        get() = tiles.size()

    protected abstract fun currentZoom(): Int

    protected abstract fun currentTime(): Long

    /**
     * Called by requestTile for every request, with true only for a tile whose last request time
     * was still 0; the base version does nothing.
     */
    @Throws(IOException::class, InterruptedException::class, ExecutionException::class, ParserConfigurationException::class, SAXException::class)
    open fun loadTile(ir: TileImageRequest, affectsScreen: Boolean) {

    }

    /**
     * An empty tile list counts as true; otherwise the result is true only when some tile's
     * content is still in progress.
     */
    protected fun hasVisibleTile(): Boolean {
        synchronized(lock) {
            if (tiles.size() == 0) {
                return true
            }
            return tiles.items().firstOrNull { it.content().isInProgress() } != null
        }
    }

    /**
     * Returns the number of tiles whose content is not loaded yet.
     */
    fun pendingTileCount(): Int {
        // Counts every tile whose content does not report loaded, read under the lock against a
        // concurrent frame.
        synchronized(lock) {
            var count = 0
            for (tile in tiles.items()) {
                if (!tile.content().isLoaded()) {
                    count++
                }
            }
            return count
        }
    }

    /**
     * Returns the zoom level of the current calibration, -1 if there is none.
     */
    fun calibrationZoomLevel() = calibration?.zoomLevel() ?: -1

    /** Same as [calibrationZoomLevel]. */
    fun zoomLevel(): Int = calibrationZoomLevel()

    /**
     * Runs inside drawMap right after tiles is cleared; returning false ends the frame with false
     * and no drawing.
     */
    protected abstract fun isReady(): Boolean

    abstract fun statusLabel(): String

    /** Name of the layer's map (its [statusLabel]). */
    val name: String
        get() = statusLabel()

    /** Title of the layer (its [name]). */
    fun title(): CharSequence = name

    /**
     * For example, a non-numeric label at zoom level 20 with currentScale 1.25 gives "12 | 125%";
     * without a calibration the text is "---".
     */
    fun statusText() = StringBuilder().apply {
        calibration?.let { config ->
            if (config.label().isNumeric()) {
                append(config.label())
            } else {
                append(config.zoomLevel() - 8)
            }
            append(" | ")
            append((currentScale * 100.0).roundToInt())
            append("%")
        } ?: append("---")
    }.toString()

    /**
     * Receives only the tiles whose storage is not local, with invalidateContent computed at the
     * end of drawMap.
     */
    open fun onTilesReady(visibleTiles: List<TileImageRequest>, invalidateContent: Boolean) {
        /* nothing by default */
    }

    /**
     * Share of visibleTiles in all tiles above which drawMap reports invalidateContent. Below 15
     * the share is 0.1, and it grows by 0.1 per level: a content zoom 8 above 15 gives 0.2, 20
     * gives 0.7, and 21 would give 0.8 but is capped at 0.75.
     */
    private fun thresholdFraction(): Float {
        if (mapContent.zoomLevel() - 8 < 15) {
            return 0.1f
        }
        val fraction = (mapContent.zoomLevel() - 8 - 14) * 0.1f + 0.1f
        return if (fraction > 0.75f) 0.75f else fraction
    }

    /**
     * Destroys (unloads) this map layer, releases all resources
     */
    open fun destroy() {
        // The flag is set first so that drawMap and validateScale stop early from now on; loader()
        // creates the loader if it was never used, so destroy always has one to call.
        destroyed = true
        clearCache()
        loader().destroy()
    }

    /**
     * JvmOverloads gives Java callers a two-argument form that keeps the current anti-aliasing
     * setting.
     */
    @JvmOverloads
    fun updateLayerPaint(alpha: Int, mode: PorterDuff.Mode, antiAliased: Boolean = paintHolder.isAntiAliased()) {
        paintHolder.update(alpha, mode, antiAliased)
        mapContent.invalidateView()
    }

    /** Same as [updateLayerPaint]; a null [mode] keeps the blend mode in use. */
    fun setAlpha(alpha: Int, mode: PorterDuff.Mode?, antiAliased: Boolean) =
        updateLayerPaint(alpha, mode ?: paintHolder.mode, antiAliased)

    /**
     * The tile stays in the list: the first tile matching column, row and zoom is marked for
     * reload when it is loaded and not already reloading, and the search stops at that first match
     * either way.
     */
    fun removeTile(x: Int, y: Int, scale: Int) {
        synchronized(lock) {
            for (tile in tiles.items()) {
                if (tile.x() == x && tile.y() == y && tile.zoom() == scale) {
                    if (tile.content().isLoaded() && !tile.content().isReloading()) {
                        tile.content().setShouldReload(true)
                    }
                    break
                }
            }
        }
    }

    /**
     * Marks all tiles for reload. The reload will be issued during the next [drawMap] call.
     * Also requests a redraw of the map content.
     *
     * @param invalidOnly If this parameter is set to true, only invalid tiles will be marked
     *                    for reload.
     */
    fun reloadAllTiles(invalidOnly: Boolean = false) {
        // When the view is frozen, nothing is marked and no redraw is asked for.
        if (mapContent.viewState().isFrozen()) {    // reload disabled
            return
        }
        synchronized(lock) {
            tiles.items().forEach {
                if (invalidOnly) {
                    if (it.content().isInvalid()) {
                        it.content().setShouldReload(true)
                    }
                } else {
                    it.content().setShouldReload(true)
                }
            }
            mapContent.redraw()
        }
    }

    fun tintTiles(color: Int) {
        synchronized(lock) {
            // The bound is read once; each invalid tile that is not reloading gets a fresh bitmap
            // of its size, filled with the colour only when this is the base layer and the colour
            // has non-zero alpha.
            tiles.size().let { last ->
                for (i in 0 until last) {
                    val tile = tiles.get(i)
                    if (tile.content().isInvalid() && !tile.content().isReloading()) {
                        Bitmap.createBitmap(
                            tile.width(), tile.height(),
                            Bitmap.Config.ARGB_8888
                        ).let { tb ->
                            Canvas(tb).apply {
                                if (isVisible() && PaintUtils.alpha(color) != 0) {
                                    drawColor(color)
                                }
                            }
                            tiles.get(i).content().setBitmap(tb, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * A partial clear keeps globalScale, so validateScale may keep the calibration; staleTiles is
     * not touched and is handled by updateShaders.
     */
    open fun clearCache(full: Boolean = true) {
        synchronized(lock) {
            if (full) {
                globalScale = 1.0
            }
            tiles.clear()
            tileIndex.clear()
            visibleTiles.clear()
            loader().cancelAll()
        }
    }

    fun drawMap(canvas: Canvas, matrix: Matrix): Boolean {
        // A destroyed layer draws nothing and reports failure.
        if (destroyed) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null), "drawMap($canvas), map already destroyed")
            }
            return false
        }
        // An overlay with zero opacity counts as drawn, so the caller sees success without any
        // tile work.
        if (isHidden() && paintHolder.alpha() == 0) {
            // hidden overlay with zero opacity, nothing to draw
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null), "drawMap($canvas, $matrix), overlay with 'no' opacity")
            }
            return true
        }
        synchronized(lock) {
            val perf = StopWatch("drawMap").start()

            // SNAPSHOT BOUNDS
            mapContent.camera().copyTo(camera)

            // CALCULATE TRANSFORM
            viewportTransform = mapContent.projection().viewportFor(camera)
            // bounds starts as a copy of the view every frame, because generateRequests unions
            // each extra search area into it.
            searchGeometry = mapContent.viewBounds().geometry()
            bounds = searchGeometry.copy()

            trackPoints = mapContent.viewBounds().corners()
            needsReload = mapContent.viewState().isFrozen()

            // Checking for the scale change
            validateScale()

            // Runs before lastCalibrationIndex is updated on the next line, so it compares the
            // newly picked index with the previous frame's.
            updateShaders()

            calibration?.let {
                lastCalibrationIndex = calibrationIndex
                val filterOverlay = isHidden()
                // The old requests are still held in tileIndex, so the subclass's request
                // generation can reuse them through obtainTile.
                tiles.clear()

                val state = isReady()
                if (!state) {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logConfig, null), "drawMap($canvas), generateRequests failed")
                    }
                    return false
                }

                // Paints stale bitmaps into the new tiles before those tiles are drawn below.
                drawVisibleTiles()

                // Only previous-frame tiles that obtainTile did not take out are still in the
                // index, so just the unused ones are released before the index is rebuilt.
                releaseAll(tileIndex)
                loader().enqueue(tiles.items())
                loader().refreshAll(tiles.items())
                val locals = mutableListOf<TileImageRequest>()
                val storage = mutableListOf<TileImageRequest>()
                var hasTiles = false
                visibleTiles.clear()
                // Sorts each tile into the lists: locals gets tiles whose storage isLocalStorage
                // rejects and storage gets the rest, while tiles in progress mark the frame as
                // still loading.
                tiles.items().forEach { tile ->
                    if (tile.content().isInvalid() || tile.content().storage() == MapTileRenderer.DISK_STORAGE) {
                        visibleTiles.add(tile)
                    }

                    tileIndex.put(tile.key(), tile)

                    if (!MapTileRenderer.isLocalStorage(tile.content().storage())) {
                        locals.add(tile)
                    } else {
                        storage.add(tile)
                    }

                    if (tile.content().isInProgress()) {
                        hasTiles = true
                    }
                }

                // Storage tiles are drawn twice with the paint set up differently for each pass,
                // and the locals afterwards.
                val opaqueRequired = isVisible()
                paintHolder.configure(opaqueRequired, false)
                for (tile in storage) {
                    // draw it on bottom layer
                    MapTileRenderer.draw(canvas, matrix, tile, paintHolder)
                }

                paintHolder.configure(
                    false,
                    !filterOverlay
                )
                for (tile in storage) {
                    // draw it on top layer
                    MapTileRenderer.draw(canvas, matrix, tile, paintHolder)
                }

                var needRedraw = false
                // Locals are drawn in reverse order of tiles, so the ones earliest in the sort
                // order are drawn last and end up on top.
                for (i in locals.indices.reversed()) {
                    val tile = locals[i]
                    MapTileRenderer.draw(canvas, matrix, tile, paintHolder)
                    if (tile.content().alpha() < 255) {
                        needRedraw = true
                    }
                }

                // A local tile with alpha below 255 has not finished appearing, so another frame
                // is asked for after 50 ms.
                if (needRedraw) {
                    mapContent.redrawDelayed(50L)
                }

                val total = tiles.size()
                // With no tiles at all the content is always reported as invalid; otherwise, for
                // example, 40 tiles at a share of 0.1 need more than 4 entries in visibleTiles.
                val tooMuchInvisibleTiles = if (total == 0) {
                    true
                } else {
                    visibleTiles.size > total * thresholdFraction()
                }

                val invalidateContent = tooMuchInvisibleTiles || hasTiles
                onTilesReady(locals, invalidateContent)

                perf.stop()
                // Frames taking longer than 16 ms are logged at debug level.
                if (perf.elapsedTime() > 16L) {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logConfig, null), "drawMap(), rendering SLOW, duration: ${perf.elapsedTime()}")
                    }
                }

                return true
            }

            // Reached only without a calibration, and the frame then reports failure.
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null), "drawMap($canvas), map not ready")
            }
        }
        return false
    }

    /**
     * Adds requests for one calibration to tiles. scale goes to each tile's CurveBuilder, and
     * priority and forceFor3d both raise the sort key. Any exception is logged and swallowed, so
     * tiles added before it stay in the list.
     */
    fun generateRequests(calibration: Calibration, searchBounds: Geometry?, scale: Float, priority: Int = 0, forceFor3d: Int = 0) {
        try {
            // extendedBounds, when not null, is the area each tile's curve must meet; null turns
            // the coverage test off.
            var extendedBounds = if (searchBounds != null) {
                // With forceFor3d set, a search area outside the current bounds adds nothing, and
                // only its overlap with bounds is used.
                if (forceFor3d != 0 && !JtsGeometryUtils.intersects(searchBounds, bounds)) {
                    return
                }
                val overlap = if (forceFor3d != 0) {
                    JtsGeometryUtils.intersection(searchBounds, bounds)
                } else {
                    searchBounds
                }
                // The area is shrunk inward by 5 map units over the resolution, for example 2.5 at
                // resolution 2; if that leaves nothing, the coverage test is dropped.
                val delta = 5.0 / calibration.resolution()
                overlap?.buffer(-delta)?.let { extended ->
                    if (extended.isEmpty()) null else extended
                }.also {
                    // Runs whenever a search area is given, even when the shrunk area is null.
                    bounds = bounds.union(searchBounds)
                }
            } else {
                null
            }

            val transformer = projTransformer?.run {
                if (projection() != calibration.projection()) null else this
            } ?: ProjTransformerFactory.getInstance().create(
                CrsHelper.sourceCrs(),
                calibration.projection()
            )
            val transform = ViewportTransform(camera, transformer, calibration.transformParams())
            // The transformer used now is kept for the next call.
            projTransformer = transformer

            // For example, globalScale 2 at resolution 4 gives 0.5. Outside the camera limits
            // nothing is requested, but a frozen view skips both checks.
            val mapScale = globalScale / calibration.resolution()
            if (!needsReload) {
                if (mapScale < MapCamera.lowestScale()) {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logConfig, null), "generateRequests(), scale $mapScale too low, not supported, global: $globalScale, mapConfig: ${calibration.scale()}")
                    }
                    return
                }
                if (mapScale > upperScaleLimit) {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logConfig, null), "generateRequests(), scale $mapScale too high, not supported, global: $globalScale, mapConfig: ${calibration.scale()}")
                    }
                    return
                }
            }

            // The four corners are built from entries 0 and 1 and projected separately, because
            // the projected corners need not form an axis-aligned box; the min and max below
            // enclose them.
            val topLeftComparison = transform.toMap(
                trackPoints[0].longitude(), trackPoints[0].latitude()
            )
            val topRightComparison = transform.toMap(
                trackPoints[1].longitude(), trackPoints[0].latitude()
            )
            val bottomRightComparison = transform.toMap(
                trackPoints[1].longitude(), trackPoints[1].latitude()
            )
            val bottomLeftComparison = transform.toMap(
                trackPoints[0].longitude(), trackPoints[1].latitude()
            )
            // The base layer uses the comparison offset preferences, a hidden overlay with overlay
            // offset on uses the overlay ones, and every other case has no offset.
            val isComparison = isVisible()
            val offsetXPx: Float
            val offsetYPx: Float
            if (isComparison) {
                if (!RenderPrefs.comparisonOffsetEnabled().value()) {
                    offsetYPx = 0f
                    offsetXPx = 0f
                } else {
                    val density = mapContent.viewState().density()
                    // Preference values are scaled by the view density, and y is negated; since
                    // minY and maxY subtract it, a y preference of 3 at density 2 raises both by
                    // 6.
                    offsetXPx = (RenderPrefs.comparisonOffsetX().value() as Number).toFloat() * density
                    offsetYPx = -density * (RenderPrefs.comparisonOffsetY().value() as Number).toFloat()
                }
            } else if (!isHidden() || !RenderPrefs.overlayOffsetEnabled().value()) {
                offsetYPx = 0f
                offsetXPx = 0f
            } else {
                val density = mapContent.viewState().density()
                offsetXPx = (RenderPrefs.overlayOffsetX().value() as Number).toFloat() * density
                offsetYPx = -density * (RenderPrefs.overlayOffsetY().value() as Number).toFloat()
            }
            val minX = minValue(
                topLeftComparison.x,
                topRightComparison.x,
                bottomRightComparison.x,
                bottomLeftComparison.x
            ) + offsetXPx
            val minY = minValue(
                topLeftComparison.y,
                topRightComparison.y,
                bottomRightComparison.y,
                bottomLeftComparison.y
            ) - offsetYPx
            val maxX = maxValue(
                topLeftComparison.x,
                topRightComparison.x,
                bottomRightComparison.x,
                bottomLeftComparison.x
            ) + offsetXPx
            val maxY = maxValue(
                topLeftComparison.y,
                topRightComparison.y,
                bottomRightComparison.y,
                bottomLeftComparison.y
            ) - offsetYPx
            val tileSize = calibration.tileWidth()
            val tileSizeY = calibration.tileHeight()
            // Floor keeps negative positions in the right column: minX -10 with 256-wide tiles
            // gives column -1, and maxX 600 gives 2, so four columns are covered.
            val tileStartX = floor(minX / tileSize).toInt()
            val tileEndX = floor(maxX / tileSize).toInt()
            val tileStartY = floor(minY / tileSizeY).toInt()
            val tileEndY = floor(maxY / tileSizeY).toInt()
            val zoomLevel = calibration.zoomLevel()
            val timeMark = System.currentTimeMillis()
            var startX = tileStartX
            var endX = tileEndX

            // For Mercator, a probe tile at the camera centre's column and the top row is built,
            // and its on-screen width is used to count columns out to both screen edges, which
            // replaces the projected range when the two disagree.
            if (transform.targetCrs() == CrsHelper.mercator()) {
                val mercPt = transform.toMap(mapContent.camera().centerX(), mapContent.camera().centerY())
                val yPt = floor(mercPt.x / tileSize).toInt()
                val tile = TileImageRequest(this, "", calibration, yPt, tileStartY, calibration.zoomLevel())
                CurveBuilder(tile, viewportTransform, transform, (yPt * tileSize).toDouble(), (tileStartY * tileSizeY).toDouble(), scale, offsetXPx, offsetYPx).build()
                val tileWidth = tile.curve()!!.bounds[2] - tile.curve()!!.bounds[0]
                // A probe width of zero or less cannot be stepped with, so the projected range is
                // kept and a debug line is logged.
                if (tileWidth > 0) {
                    var tileStartXMerc = yPt
                    var curPt = tile.curve()!!.bounds[0]
                    // Example: probe column 5 with left edge 100 and width 256 moves one step to
                    // -156, so the range starts at column 4. With a right edge of 356 and a screen
                    // 1080 wide, three steps reach 1124, so it ends at column 8.
                    while (curPt > 0) {
                        curPt -= tileWidth
                        tileStartXMerc--
                    }

                    var tileEndXMerc = yPt
                    curPt = tile.curve()!!.bounds[2]
                    while (curPt < camera.width()) {
                        curPt += tileWidth
                        tileEndXMerc++
                    }
                    // A difference of more than one column at either end switches to the on-screen
                    // range, marks the calibration of a local layer as having no data, and drops
                    // the coverage test.
                    if (abs(tileStartX - tileStartXMerc) > 1 || abs(tileEndX - tileEndXMerc) > 1) {
                        // the projected range differs, use the one found on screen
                        startX = tileStartXMerc
                        endX = tileEndXMerc
                        if (this is MapLayerLocal) {
                            calibration.setHasData(false)
                        }
                        extendedBounds = null
                    }
                } else {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logConfig, null), "generateRequests(), unable to detect correct tile bound. Happens in ")
                    }
                }
            }

            // Reversed ranges and spans of more than 50 columns or rows are refused; the
            // difference is taken in Long so extreme indexes cannot overflow Int. A span of 50
            // still passes and gives 51 columns.
            if (endX < startX || tileEndY < tileStartY || endX.toLong() - startX > 50 || tileEndY.toLong() - tileStartY > 50) {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logConfig, null), "generateRequests(), invalid indexes: $startX, $endX, $tileStartY, $tileEndY")
                }
                return
            }
            generateTiles(calibration, startX, tileStartY, endX, tileEndY, tileSize, tileSizeY, zoomLevel, priority, timeMark, transform, scale, offsetXPx, offsetYPx, extendedBounds, forceFor3d)
        } catch (ex: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(ex, LogFormatter.format(logConfig, null), "generateRequests($calibration, $searchBounds, $scale, $priority, $forceFor3d)")
            }
        }
    }

    @Throws(IOException::class, InterruptedException::class, ExecutionException::class, ParserConfigurationException::class, SAXException::class)
    private fun generateTiles(
        calibration: Calibration,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        tileSizeX: Float,
        tileSizeY: Float,
        scale: Int,
        priority: Int,
        timeMark: Long,
        viewport: ViewportTransform,
        tileScale: Float,
        offsetX: Float,
        offsetY: Float,
        extanded: Geometry?,
        forceFor3d: Int,
    ) {
        // Both ends are inclusive, so columns 0..2 and rows 0..1 give six requests; their place in
        // tiles comes from the sort key, not from this loop order.
        for (x: Int in left..right) {
            for (y: Int in top..bottom) {
                requestTile(calibration, x, y, tileSizeX, tileSizeY, scale, priority, timeMark, viewport, tileScale, offsetX, offsetY, extanded, forceFor3d)
            }
        }
    }

    @Throws(IOException::class, InterruptedException::class, ExecutionException::class, ParserConfigurationException::class, SAXException::class)
    private fun requestTile(
        calibration: Calibration,
        tx: Int,
        ty: Int,
        tileSizeX: Float,
        tileSizeY: Float,
        scale: Int,
        priority: Int,
        timeMark: Long,
        viewport: ViewportTransform,
        tileScale: Float,
        offsetX: Float,
        offsetY: Float,
        extanded: Geometry?,
        forceFor3d: Int,
    ) {
        // A tile inside the calibration is reused or created. Outside it, prioritised requests are
        // skipped, while priority 0 adds a placeholder request whose content is marked destroyed.
        val ir = if (calibration.containsTile(tx, ty)) {
            obtainTile(calibration, tx, ty, scale, priority)
        } else {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.VERBOSE.priority) {
                Logger4.v(LogFormatter.format(logConfig, null), "prepareRequest($calibration, $tx, $ty, ...), tile out of 'mapConfig' bounds: ${calibration.tilesX()} x ${calibration.tilesY()}")
            }
            if (priority != 0) {
                // do not add destroy placeholders
                return
            }
            TileImageRequest(this, "", calibration).apply {
                content().markDestroyed()
            }
        }
        // Read before the request time is overwritten on the next lines; it becomes loadTile's
        // affectsScreen flag.
        val tileNeverInitialized = ir.content().lastRequestTime() == 0L
        // The key lets the next frame's findTile find this request in tileIndex.
        ir.setKey(tileKey(tx, ty, scale, priority))
        ir.content().setLastRequestTime(timeMark)

        // The curve starts at the tile's origin in map units, column times tile width and row
        // times tile height.
        CurveBuilder(ir, viewportTransform, viewport, tx.toDouble() * tileSizeX, ty.toDouble() * tileSizeY, tileScale, offsetX, offsetY).build()
        if (extanded != null && !JtsGeometryUtils.intersects(extanded, ir.curve()!!.geometry.toJts())) {
            // A forced request outside the coverage area is neither loaded nor added; otherwise
            // the tile keeps its slot with out-of-coverage content and is still passed to
            // loadTile.
            if (forceFor3d != 0) {
                // tile has no coverage and forced => ignore it
                return
            } else {
                val logConfig = LogCategories.mapsTiles
                if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logConfig, null), "generateRequests(), tile $ir out of coverage")
                }
                ir.setContent(TileContent.outOfCoverage(ir.source()))
            }
        }
        loadTile(ir, tileNeverInitialized)
        val distance = ir.distanceFromCenter(camera.width(), camera.height())
        // Any larger forceFor3d plus priority puts a tile after every tile with a smaller sum
        // while distances stay under 1E7: priority 1 at distance 300 gives 10000300, which sorts
        // after priority 0 at distance 9000000.
        tiles.add((forceFor3d + priority) * 1E7 + distance, ir)
    }

    /**
     * A found tile that reports itself unloadable is replaced by a new one. In a frozen view, an
     * unloaded tile gets cached content and is made inactive again.
     */
    private fun obtainTile(calibration: Calibration, tx: Int, ty: Int, scale: Int, priority: Int): TileImageRequest {
        var tile = findTile(tx, ty, scale, priority)
        if (tile?.isUnloadable() == true) {
            tile = null
        }
        if (tile == null) {
            tile = createTile(calibration, tx, ty, scale)
        }
        tile.setLayer(this)
        tile.content().setActive(true)
        if (!tile.content().isLoaded() && needsReload) {
            tile.setContent(TileContent.cached(tile.source()))
            tile.content().setActive(false)
        }
        return tile
    }

    protected abstract fun createTile(calibration: Calibration, x: Int, y: Int, scale: Int): TileImageRequest

    /**
     * The stored tile is accepted and taken out of the index only if its column, row and zoom
     * match; otherwise it stays and releaseAll releases it at the next frame.
     */
    private fun findTile(tx: Int, ty: Int, scale: Int, priority: Int): TileImageRequest? {
        val key = tileKey(tx, ty, scale, priority)
        val index = tileIndex.get(key) ?: return null
        return if (index.x() == tx && index.y() == ty && index.zoom() == scale) {
            tileIndex.remove(key)
            index
        } else {
            null
        }
    }

    /**
     * Hidden layers skip shader processing, and so does a layer whose shadersEnabled is off.
     */
    fun onTileContent(tile: TileImageRequest, content: TileContent) {
        if (isHidden()) {
            return
        }
        if (shadersEnabled) {
            ShaderHolder.process(this, tile, content)
        }
    }

    /**
     * Forces validateScale to pick a calibration even when nothing changed, then marks all tiles
     * for reload, which does nothing while the view is frozen.
     */
    fun refresh() {
        loader().setZoom(currentZoom())
        validateScale(true)
        reloadAllTiles()
    }

    /**
     * Reads the camera copy taken by drawMap, so a forced call from refresh works with the camera
     * of the last drawn frame.
     */
    private fun validateScale(force: Boolean = false) {
        if (destroyed) {
            return
        }

        val density = density()
        // Nothing is redone while the camera scale, the frozen state, the density and an existing
        // calibration are all unchanged.
        if (!force && globalScale == camera.scale() &&
            cacheEnabled == needsReload && lastDensity == density && calibration != null
        ) {
            // valid configuration already exists
            return
        }

        globalScale = camera.scale()
        lastDensity = density

        // A frozen view re-applies the calibration it has, only recomputing currentScale;
        // otherwise the picker chooses among the high-quality list, and an empty list keeps the
        // current one.
        if (needsReload) {
            cacheEnabled = true
            applyCalibration(calibration)
        } else {
            cacheEnabled = false

            val candidates = loadCalibrations(true)
            if (candidates.isNotEmpty()) {
                val index = CalibrationPicker.pick(viewSize(), candidates).selected()
                applyCalibration(index)
            } else {
                applyCalibration(calibration)
            }
        }
    }


    /**
     * While the camera animates, its target scale is used so the pick fits the scale the camera is
     * moving to.
     */
    protected fun viewSize(): Double {
        return if (camera.isAnimating()) {
            camera.targetScale()
        } else {
            camera.scale()
        }
    }

    /**
     * A null calibration still replaces the current one but leaves currentScale and
     * calibrationIndex as they were and notifies nobody.
     */
    protected fun applyCalibration(calibration: Calibration?) {
        this.calibration = calibration
        if (calibration != null) {
            // For example, globalScale 3 with resolution 4 and base resolution 2 gives 3 / 2 =
            // 1.5.
            currentScale = globalScale / (calibration.resolution() / calibration.baseResolution())
            calibrationIndex = calibration.zoomLevel()
            onCalibrationApplied()
            mapContent.onCalibrationChanged(this)
            return
        }
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "setMapConfig(), invalid config")
        }
    }

    /**
     * First releases stale tiles left over when drawVisibleTiles returned early, then, with reuse
     * on and a changed calibration, collects every tile whose bitmap is not blank and asks the
     * loader to refresh every tile.
     */
    private fun updateShaders() {
        releaseTiles(staleTiles)
        if (RenderPrefs.reuseStaleTiles().value()) {
            if (calibrationIndex != lastCalibrationIndex) {
                // calibration was changed => all tiles are stale!
                val last = tiles.size()
                for (i in 0 until last) {
                    val tile = tiles.get(i)
                    tile.content().bitmap(false)?.let { tileBitmap ->
                        if (!MapTileRenderer.isBlank(tileBitmap)) {
                            staleTiles.add(tile)
                        }
                    }
                    loader().refresh(tile)
                }
            }
        }
    }

    private fun drawVisibleTiles() {
        // With no new tiles the stale list is kept, and the next updateShaders releases it.
        if (staleTiles.size == 0 || tiles.size() == 0) return

        val intersectingTiles = mutableListOf<TileImageRequest>()
        // Stale tiles outside the current view are released at once; the rest are painted below.
        for (idx in staleTiles.lastIndex downTo 0) {
            val tile = staleTiles.removeAt(idx)
            if (JtsGeometryUtils.intersects(tile.curve()?.geometry?.toJts(), searchGeometry)) {
                intersectingTiles.add(tile)
            } else {
                loader().release(tile)
            }
        }

        val first = tiles.get(0)
        // One placeholder-coloured bitmap, sized like the first tile, is shared as the starting
        // image for every new tile that lacks a drawing bitmap.
        val tempBitmap = MapTileRenderer.createBitmap(first.width(), first.height(), placeholderColor())
        for (idx in intersectingTiles.lastIndex downTo 0) {
            val tile = intersectingTiles.removeAt(idx)

            val tileBitmap = tile.content().bitmap(false)
            // A stale tile without a bitmap is refreshed rather than released.
            if (tileBitmap == null) {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logConfig, "MapLayer"), "  visible invalid IR??")
                }
                loader().refresh(tile)
            } else {
                // Each new tile that overlaps the stale tile gets the old bitmap warped from the
                // stale curve's sample points onto the quad its curve gives, and is set fully
                // opaque so drawMap does not schedule a fade redraw for it.
                for (a in tiles.items()) {
                    if (JtsGeometryUtils.intersects(a.curve()?.geometry?.toJts(), tile.curve()?.geometry?.toJts())) {
                        val quad = tile.curve()?.prepareOldTileOverdraw(a)
                        if (quad != null) {
                            val c = canvasFor(a, tempBitmap)
                            a.content().setAlpha(255)
                            tileMatrix.setPolyToPoly(tile.curve()!!.samples, 0, quad, 0, tile.curve()!!.samples.size / 2)
                            c.setMatrix(tileMatrix)
                            c.drawBitmap(tileBitmap, 0f, 0f, PaintUtils.bitmapPaint())
                        }
                    }
                }
                loader().release(tile)
            }
        }
    }

    /**
     * Reuses the tile's drawing bitmap; otherwise a new one is created and stored, and it starts
     * from the given bitmap only when this is the base layer.
     */
    private fun canvasFor(tile: TileImageRequest, bitmap: Bitmap?): Canvas {
        val tileBitmap = tile.content().drawingBitmap()
        return if (tileBitmap != null) {
            Canvas(tileBitmap)
        } else {
            val tempBitmap = Bitmap.createBitmap(
                tile.width(), tile.height(),
                Bitmap.Config.ARGB_8888
            )
            tile.content().setDrawingBitmap(tempBitmap)
            Canvas(tempBitmap).apply {
                if (isVisible()) {
                    drawBitmap(bitmap!!, 0f, 0f, PaintUtils.bitmapPaint())
                }
            }
        }
    }

    /**
     * Hands each tile to the loader and empties the given list.
     */
    private fun releaseTiles(tilesToRecycle: MutableList<TileImageRequest>) {
        tilesToRecycle.forEach {
            loader().release(it)
        }
        tilesToRecycle.clear()
    }

    /**
     * Releases every entry by position before clearing, so tiles kept by obtainTile must already
     * have been taken out.
     */
    private fun releaseAll(tileIndex: TileIndex<TileImageRequest>) {
        val last = tileIndex.size()
        for (i in 0 until last) {
            loader().release(tileIndex.valueAt(i))
        }
        tileIndex.clear()
    }

    /**
     * A new list is returned, so later frames do not change what the caller holds.
     */
    fun tileSnapshot(): List<TileImageRequest> {
        return ArrayList(tiles.items())
    }

    /** Tiles of the last drawn frame (same as [tileSnapshot]). */
    fun tiles(): List<TileImageRequest> = tileSnapshot()

    // packs tile coordinates, zoom level and priority into a single key
    private fun tileKey(tx: Int, ty: Int, tZoom: Int, priority: Int): Long {
        // For example, column 3, row 7, zoom 12 and priority 0 give 3007012.
        return tx * 1_000_000L + ty * 1000L + tZoom + priority
    }

    private fun minValue(vararg values: Double): Double {
        // Always called here with four values; an empty call would give 0.0.
        return values.minOrNull() ?: 0.0
    }

    private fun maxValue(vararg values: Double): Double {
        return values.maxOrNull() ?: 0.0
    }

    private fun loader() = tileRequester.value

    fun isVisible() = mapContent.isLayerVisible(this)

    fun isHidden() = mapContent.isLayerHidden(this)

    /** True for the base map of the content (the map the overlays are drawn over). */
    val isBaseMap: Boolean
        get() = isVisible()

    /**
     * Colour of the shared placeholder bitmap in drawVisibleTiles; the default 0 is fully
     * transparent.
     */
    open fun placeholderColor() = 0

    /**
     * Id of the layer's current tiles: the zoom level of the applied calibration. Requests made for
     * another id are no longer wanted.
     */
    fun id(): Int = calibrationIndex

    /** Scale the tiles are drawn at. */
    fun scale(): Double = currentScale

    /** Colour of the layer's tiles while they load. */
    fun color(): Int = placeholderColor()
}
