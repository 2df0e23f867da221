package o

import android.graphics.Bitmap
import android.graphics.Canvas
import java.util.concurrent.Executors
import kotlin.math.max
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Background renderer of static map images for given tracks.
 */
object OverviewRenderer {

    const val SCALE_STEP = 8

    // background thread executor
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Overview images of tracks, under the name the track screen uses.
     */
    @JvmField
    val CACHE = Cache

    object Cache {
        /** Renders the overview of [track] and saves it into the cache. */
        fun save(track: TrackRecord?) = OverviewRenderer.generateOverviewMini(track)
    }

    /**
     * Render preview of given track and save it into cache.
     *
     * @param it track which should be rendered
     */
    fun generateOverviewMini(it: TrackRecord?) {
        // Requests run one at a time, in the order they were submitted, on the single worker
        // thread.
        executor.submit { generateOverviewMiniSync(it) }
    }

    /**
     * Render preview of track by given ID and save it into cache.
     *
     * @param id of track which should be rendered
     */
    fun writeById(id: Long) {
        // The track lookup also runs on the worker thread, not on the caller's.
        executor.submit { writeSyncById(id) }
    }

    private fun writeSyncById(id: Long) {
        val it = TrackUtils.getTrack(id)
        generateOverviewMiniSync(it)
    }

    /**
     * Generates small image of rendered track and overview map and stores it.
     *
     * @param it source track for which will be created mini image.
     */
    private fun generateOverviewMiniSync(
        it: TrackRecord?
    ) {
        // A missing or empty track is only logged: nothing is rendered, saved or announced.
        if (it == null || it.pointsCount() == 0) {
            val logger = LogCategory.default
            // The message is built only when the logger's level lets warnings through.
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(logger, null),
                    "generateOverviewMiniSync($it), invalid parameters", *arrayOf<Any>()
                )
            }
            return
        }
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "generateOverviewMiniSync($it), start", *arrayOf<Any>()
            )
        }
        // Square 512 px image with no transformation applied.
        val bm = render(it, 512, BitmapIdentity)
        (ServiceLocator.get() as PreviewCache).save(it.id, bm, force = false)
        // The cache gets the result even when it is null, but the update event is posted only for
        // a real bitmap.
        if (bm != null) {
            EventBus.getDefault().post(ActionEvents.MapItemUpdated(it.id))
        }
    }

    /**
     * Generates bitmap snapshot of rendered track and overview map.
     *
     * @param it        source track for which will be created mini image
     * @param size      requested size of resulted bitmap (bmp are square shaped)
     * @param transform function applied to the rendered bitmap
     * @return bitmap or NULL if error occurs
     */
    fun render(
        it: TrackRecord,
        size: Int = 512,
        transform: (Bitmap) -> Bitmap
    ): Bitmap? {
        var resBmp: Bitmap? = null
        // Label on and logo off for every mini image.
        val prevData = renderOverview(it, size, size, true, false)
        if (prevData != null) {
            // apply transformation
            resBmp = transform(prevData.bitmap)

            // draw contour in color of the track
            val trackColor = TrackUtils.getColor(it)
            // The contour is drawn only for a non-zero color, directly onto the transformed
            // bitmap.
            if (trackColor != 0) {
                DrawUtils.drawContour(resBmp, trackColor, false)
            }
        }
        return resBmp
    }

    /**
     * Render overview of given track over background map.
     *
     * @param it    source track for which will be created mini image
     * @param width width of generated bitmap
     * @param height height of generated bitmap
     * @param addLabel add label to overview
     * @param addLogo add logo to overview
     * @return preview with bitmap or NULL if error occurs
     */
    fun renderOverview(
        it: TrackRecord,
        width: Int,
        height: Int,
        addLabel: Boolean = true,
        addLogo: Boolean = false
    ): Preview? {
        // prepare simplified layer of the track
        val layer = TrackItemLayer(it)
        // The layer is reduced to a bare line: no labels, points or direction marks, priority 0,
        // and it cannot be selected.
        layer.setLabelVisible(false)
        layer.setStyle(SimpleTrackStyle)
        layer.setPriority(0)
        layer.setPointsVisible(false)
        layer.setDirectionVisible(false)
        layer.setSelectable(false)
        layer.setDrawMode(ClusterOverlay.DrawMode.BASIC_ONLY)

        // redirect to background map render
        return renderBackgroundMap(
            item = layer,
            w = width, h = height,
            addLabel = addLabel,
            addLogo = addLogo)
    }

    /**
     * Render item into bitmap, that can be saved or directly rendered into map canvas.
     *
     * @param item  item to render
     * @param w      desired image width
     * @param h      desired image height
     * @return preview with bitmap or NULL if error occurs
     */
    private fun renderBackgroundMap(
        item: MapItemLayer,
        w: Int,
        h: Int,
        addLabel: Boolean,
        addLogo: Boolean
    ): Preview? {
        // get boundaries from object
        val bounds = computeViewport(item)
        // With an empty viewport the method returns before any map content is touched.
        if (bounds.isEmpty) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(logger, null),
                    "renderBackgroundMap($item, $w, $h), unable to generate item viewport",
                    *arrayOf<Any>()
                )
            }
            return null
        }
        // Standard items get a margin of 10% of the longer side, e.g. bounds of 2000 × 1000 give
        // 200. Mode 1 clusters get a fixed 1500 scale whatever their size.
        val longerSide = max(bounds.width(), bounds.height())

        // prepare target geometry
        val calibrationGeoBounds = when {
            // items in mode 1 get a fixed scale
            item is ClusterOverlay && item.mode() == 1 ->
                JtsGeometryUtils.scale(GeometryUtils.fromRect(bounds), 1500.0, true)

            // standard placement
            else ->
                JtsGeometryUtils.expand(
                    GeometryUtils.fromRect(bounds), 10.0 * longerSide.toDouble() / 100.0, true)
        }

        val appContext = AppContext.get()
        // Sources whose path matches this map are preferred over all others.
        val appContextReport = appContext.currentMap()

        // create dummy Map content used for rendering
        val mapContent = AppContext.get()
            .mapContent()
            .also {
                // Output size, calibration overlay and filter together pin the view to the target
                // area and draw only this item.
                it.setMode(6, false)
                it.viewport().setSize(w, h)
                it.attach(CalibrationOverlay(calibrationGeoBounds))
                it.setFilter(MapObjectFilter(item))
            }

        // center of the target area
        val center = Location2(
            calibrationGeoBounds.center().latitude(),
            calibrationGeoBounds.center().longitude())

        // get list of available source that can be shown on map
        val mapSources = MapSourceFilter(CoverageFilterAction(calibrationGeoBounds, mapContent))
            .collect()

        // split collection of maps based on map types
        val items = mutableListOf<MapSourceInfo>()
        val covered = mutableListOf<MapSourceInfo>()
        val uncovered = mutableListOf<MapSourceInfo>()
        // Priority is the current map, then type 101503, then type 101603. A source matching none
        // of them is dropped.
        mapSources.forEach {
            when {
                it.name() == appContextReport?.file()?.absolutePath ->
                    items.add(it)
                it.type() == 101503 ->
                    covered.add(it)
                it.type() == 101603 ->
                    uncovered.add(it)
            }
        }
        val itemsNew = mutableListOf<MapSourceInfo>()

        // try to get first available map file, keep the rest of its group
        var mapSource: VectorMapFile?
        val restMaps: List<MapSourceInfo>
        // Only the first entry of the first non-empty group is looked up. If it isn't found, no
        // later group is tried and the rest list stays empty.
        when {
            // check currently used map
            items.isNotEmpty() -> {
                // Removing the chosen entry leaves only its group mates in the rest list.
                mapSource = MapManager.find(items.removeAt(0).name())
                restMaps = if (mapSource != null) items else itemsNew
            }

            // check maps of the first type
            covered.isNotEmpty() -> {
                mapSource = MapManager.find(covered.removeAt(0).name())
                restMaps = if (mapSource != null) covered else itemsNew
            }

            // check maps of the second type
            uncovered.isNotEmpty() -> {
                mapSource = MapManager.find(uncovered.removeAt(0).name())
                restMaps = if (mapSource != null) uncovered else itemsNew
            }

            // no map available
            else -> {
                mapSource = null
                restMaps = itemsNew
            }
        }
        var mapSourceLayer: MapLayer? = null
        if (mapSource != null) {
            val itMapSource = mapSource.area()
            // The map counts only if its area meets the item's own bounds, not the expanded ones,
            // and the content accepts it. Otherwise the preview reports no background map.
            if (JtsGeometryUtils.intersects(itMapSource, GeometryUtils.fromRect(bounds))
                && mapContent.add(mapSource, center, false)) {
                mapSourceLayer = mapContent.layerOf()
                mapSource.setLoadingMode(LoadingMode.ALWAYS_DIRECT)
            } else {
                mapSource = null
            }
        }

        // add rendered item into map content
        mapContent.layers().add("MAP_ITEM_JUST_FOR_OVERVIEW", item)

        // check map source and render all map data
        val resBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resBitmap)
        // For a grouped map file, the remaining maps of the chosen group are drawn with it, at
        // alpha 75.
        if (mapSourceLayer is MapLayerLocal) {
            (mapSourceLayer as MapLayerLocal).mapFile()?.also {
                (it as? MapFileGroup)?.setItems(restMaps)
            }
            (mapSourceLayer as MapLayerLocal).setVisible(true)
            (mapSourceLayer as MapLayerLocal).setAlpha(75, null, false)
        }
        // Map labels are rendered only when addLabel is set.
        mapContent.render(
            canvas = canvas,
            clearBitmap = 0.4f,
            mode = if (addLabel) {
                MapDataCanvasView.Mode.ALL
            } else {
                MapDataCanvasView.Mode.ONLY_DATA
            })
        // The scale is drawn before the logo, so the logo lies on top.
        if (addLogo) {
            // draw scale values
            ScaleRenderer().drawOnBitmap(resBitmap, mapContent.scale().value())

            // draw logo
            DrawUtils.drawFromRes(
                resBitmap, com.dradenia.locus.core.R.drawable.ic_launcher_base)
        }

        // remove object from list and release content
        mapContent.layers().remove(item)
        // The attribution is read before the content is released.
        val res = Preview(
            bitmap = resBitmap,
            bgMap = mapSource,
            mapAttribution = mapContent.attribution())
        mapContent.release()
        return res
    }

    /**
     * Wrapper class used for proper result transfer.
     *
     * @param bitmap         rendered bitmap
     * @param bgMap          background map on which item was rendered
     * @param mapAttribution copyright of rendered map
     */
    class Preview(
        val bitmap: Bitmap,
        private val bgMap: MapSource?,
        private val mapAttribution: CharSequence
    ) {

        /**
         * Equality covers bitmap, background map and attribution, matching hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Preview) return false

            val that = other

            if (bitmap != that.bitmap) return false
            if (bgMap != that.bgMap) return false
            return mapAttribution == that.mapAttribution
        }

        override fun hashCode(): Int {
            var result = bitmap.hashCode()
            // A null background map contributes 0.
            result = 31 * result + if (bgMap != null) bgMap.hashCode() else 0
            result = 31 * result + mapAttribution.hashCode()
            return result
        }

        override fun toString(): String {
            return "Preview(bitmap=$bitmap, bgMap=$bgMap, mapAttribution=$mapAttribution)"
        }
    }
}
