package o

import android.graphics.Canvas
import android.graphics.Color
import app.Logger4
import o.Texts.hasText
// the route layer: the map selection's layer (MapSelection registers it as its routeLayer)
import o.SelectionLayer as RouteLayer

/**
 * Collection of map items (overlays)
 */
class MapItemManager {

    private var mapContent: MapContent? = null
    // Items snapshot for rendering
    private var itemsSnapshot: Array<MapItemLayer>? = null

    // Map items
    private val hashIndex = IntArrayList()
    /**
     * hashIndex and items are parallel lists: position i in one always describes position i in the
     * other, so every add and remove must touch both under the lock.
     */
    private val items = ArrayList<MapItemLayer>()

    enum class DrawMode {
        TERRAIN,
        PLASTIC
    }

    interface ItemVisitor {

        fun onItem(index:Int, item: MapItemLayer)

        fun onDone()

    }

    /**
     * Set by prepare; reading it before the first prepare throws.
     */
    lateinit var itemManagerState: MapItemManagerState

    /** State of the map screen the map objects draw with in this frame; set by prepare. */
    lateinit var measureState: MeasureState

    init {
        addItem("MAP_CURRENT_LOCATION_BASIC", DashedPathOverlay(), 4)
        addItem("MAP_CURRENT_LOCATION_EXTRA", ScaleOverlay(), 26)
        addItem("MAP_ITEM_BASIC_POINTS", ClusterOverlay(Color.RED), 18)
        resetPointId()
        setAllEnabled(true)
    }

    /**
     * Item registered for the basic points
     */
    fun basicPointsItem(): ClusterOverlay {
        // Throws if this key has been removed or replaced by a non-ClusterOverlay item.
        return itemByKey("MAP_ITEM_BASIC_POINTS")!! as ClusterOverlay
    }

    /**
     * Add item overlay, via key
     */
    @JvmOverloads
    fun addItem(key: String, item: MapItemLayer, index: Int = item.pointId) {
        try {
            // Removing first keeps each key bound to at most one item, so re-adding a key replaces
            // the earlier item instead of leaving a second entry.
            synchronized(lock) {
                removeKey(key)
                item.setKey(key)
                item.setIndex(index)
                // Items are found by the hash of their key, not the key string itself.
                val hash = hashOf(key)
                hashIndex.add(hash)
                items.add(item)
                item.setEnabled(true)
            }
        }
        catch(e: Exception) {
            val logger = LogCategory.default
            if(logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "addItem($key, $item, $index)")
            }
        }
    }

    /**
     * Optional item by key
     */
    fun itemByKey(key: String): MapItemLayer? {
        // An empty key is answered with null without consulting the index.
        if(StringUtils.isEmpty(key)) {
            // Invalid key
            return null
        }
        synchronized(lock) {
            // Scan for hash
            val i = hashIndex.indexOf(hashOf(key))
            if(i >= 0) {
                // Return item at given index
                return items[i]
            }
            // Nothing
            return null
        }
    }

    /**
     * Check if manager has given key
     */
    fun hasKey(key: String): Boolean {
        synchronized(lock) {
            return hashIndex.indexOf(hashOf(key)) >= 0
        }
    }

    /**
     * Remove item by key
     */
    fun removeKey(key: String) {
        removeHash(hashOf(key))
    }

    /**
     * Remove item overlay, via hash
     */
    private fun removeHash(hash: Int) {
        synchronized(lock) {
            val i = hashIndex.indexOf(hash)
            if(i >= 0) {
                // Remove from caches
                hashIndex.removeAt(i)
                // The removed item's cache is flushed and it is marked detached before anyone else
                // can reach it.
                val item = items.removeAt(i)
                item.flushCache()
                onItemRemoved(hash, item)
            }
        }
    }

    /**
     * Add a layer under its key; the same as [addItem], under the name the selection and the
     * recording use.
     */
    @JvmOverloads
    fun addLayer(key: String, item: MapItemLayer, index: Int = item.pointId) = addItem(key, item, index)

    /** Remove a layer by its key; the same as [removeKey]. */
    fun removeLayer(key: String) = removeKey(key)

    /** Remove a layer; the same as [removeItem]. */
    fun removeLayer(item: MapItemLayer): Boolean = removeItem(item)

    /** Snap of a location to the items within the pixel offset; the same as [snap]. */
    fun findSnap(location: Location2, snapOffsetPixels: Double): SnapTracker = snap(location, snapOffsetPixels)

    /**
     * Remove item overlay, via instance
     */
    fun removeItem(item: MapItemLayer): Boolean {
        synchronized(lock) {
            // Scan
            for(i in hashIndex.range) {
                val current = items[i]
                // Matched by identity; groups are searched depth-first, and the first hit ends the
                // scan.
                if(current === item) {
                    removeHash(hashIndex[i])
                    return true
                }
                if(current is OverlayGroup) {
                    // Recurse into group
                    if(current.removeItem(item)) {
                        return true
                    }
                }
            }
            // Not in list
            return false
        }
    }

    /**
     * Hook item removed
     */
    private fun onItemRemoved(hash: Int, item: MapItemLayer) {
        // Mark as detached
        item.setAttached(false)
        // Removing the temporary navigation track is the only removal that resets currentPointId
        // to 0.
        if(hash == hashOf("MAP_ITEM_TEMP_NAVIGATION_TRACK")) {
            // Reset current point ID
            resetPointId()
        }
    }

    /**
     * Hash for item key
     */
    private fun hashOf(key: String): Int {
        return key.hashCode()
    }

    /**
     * Items that have at least one child
     */
    fun itemsWithChildren(): List<MapItemLayer> {
        val result = ArrayList<MapItemLayer>()
        for(i in hashIndex.range) {
            val item = items[i]
            val children = item.children
            if(children != null && children.size != 0) {
                result.add(item)
            }
        }
        return result
    }

    /**
     * Attempt to match a record
     */
    private fun matchRecord(record: RecordBase): PackageMatcher.Result? {
        if(!hasText(RecordText.textOf(record))) {
            // Nothing to match
            return null
        }

        for(item in itemsWithChildren()) {
            // Relies on the first child of each such item being a PackageMatcher; any other type
            // throws ClassCastException. The first non-null result in item order wins.
            val result = (item.children!![0] as PackageMatcher).match(record)
            if(result != null) {
                return result
            }
        }

        return null
    }

    /**
     * Set map content to use
     */
    fun setMapContent(mapContent: MapContent) {
        // Compared with equals; enabling all items and clearing the caches happen only when the
        // content changes.
        if(this.mapContent != mapContent) {
            // Use this map content
            this.mapContent = mapContent
            // Re-enable all items
            setAllEnabled(true)
        }
    }

    /**
     * Prepare items for rendering
     */
    fun prepare(mapContent: MapContent, viewport: ViewportTransform): Boolean {
        // Set map content
        setMapContent(mapContent)
        // drawItems reads only this array, so items added or removed after prepare are not drawn
        // until the next prepare.
        itemsSnapshot = items.toTypedArray()
        // Create state
        itemManagerState = MapItemManagerState(mapContent, this, viewport)
        measureState = MeasureState(mapContent, itemManagerState, viewport)
        // Attach matchers of items with children
        for(item in itemsWithChildren()) {
            PackageMatcher.forItem(item).attach(item)
        }
        // Forward call to layer
        return MapItemLayer.prepare(mapContent, viewport)
    }

    /**
     * Refresh matchers of items with children
     */
    fun detachAll() {
        for(item in itemsWithChildren()) {
            PackageMatcher.forItem(item).refresh()
        }
    }

    /**
     * Collect distinct point IDs of all items, including items in groups
     */
    fun collectIds(): IntArray {
        val ids = IntArrayList()
        for(item in items) {
            collectIds(ids, item)
        }
        return ObjectArrayUtils.toIntArray(ids.toArray())
    }
    private fun collectIds(ids: IntArrayList, item: MapItemLayer) {
        // Groups add only their leaves' IDs, never their own pointId; duplicates are skipped,
        // keeping first-seen order.
        if(item is OverlayGroup) {
            // Drill into group
            for(child in item.getItems(false)) {
                collectIds(ids, child)
            }
        }
        else if(!ids.contains(item.pointId)) {
            // Add the point ID
            ids.add(item.pointId)
        }
    }

    /**
     * Draw given terrain instance
     */
    fun drawTerrain(canvas: Canvas, cx: Int, cy: Int, mapContent: MapContent, terrainId: Int) {
        drawItems(canvas, DrawMode.TERRAIN, mapContent, null, cx, cy, terrainId)
    }

    /**
     * Draw overlay items to canvas for a map layer
     */
    fun drawPlastic(canvas: Canvas, mapContent: MapContent, viewport: ViewportTransform, terrainId: Int) {
        drawItems(canvas, DrawMode.PLASTIC, mapContent, viewport, 0, 0, terrainId)
    }

    private fun drawItems(
        canvas: Canvas,
        mode: DrawMode,
        mapContent: MapContent,
        viewport: ViewportTransform?,
        cx: Int, cy: Int,
        terrainId: Int) {
        try {

            // Invalid content skips all drawing for this call.
            if(mapContent.validate() == null) {
                // Invalid map content
                val logger = LogCategory.default
                if(logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "drawItems(), invalid map content")
                }
                return
            }

            // Use a copy while rendering
            val items = itemsSnapshot?.clone() ?: emptyArray()

            if(items.isEmpty()) {
                // Not ready
                val logger = LogCategory.default
                if(logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "drawItems(), items not ready")
                }
                return
            }

            val callbacks = mapContent.overlayCallbacks
            // Use shared container
            val container = MapItemLayer.getSharedContainer()
            for(item in items) {
                if(!callbacks.accept(item)) {
                    // Filter
                    continue
                }
                // callbacks.accept is checked for the group only; its children are filtered just
                // by pointId and intersection.
                if(item is OverlayGroup) {
                    // Look for matching group
                    if(!item.matchesId(terrainId)) {
                        // Group has no impact on this rendering
                        continue
                    }

                    for (child in item.getItems(true)) {
                        drawItem(terrainId, container, mode, canvas, cx, cy, callbacks, viewport, child)
                    }
                }
                else {
                    drawItem(terrainId, container, mode, canvas, cx, cy, callbacks, viewport, item)
                }


            }
        }
        catch(e: Exception) {
            val logger = LogCategory.default
            if(logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "drawItems($canvas, $terrainId)")
            }
        }
    }

    private fun drawItem(
        terrainId: Int,
        container: GeometryContainer,
        mode: DrawMode,
        canvas: Canvas,
        cx: Int,
        cy: Int,
        callbacks: DefaultOverlayCallbacks,
        viewport: ViewportTransform?,
        item: MapItemLayer) {
        // Children of a matching group still need their own pointId to equal terrainId.
        if(item.pointId != terrainId) {
            // Not intended for given terrain instance
            return
        }
        if(!item.intersects(container)) {
            // No intersection
            return
        }
        // TERRAIN draws at the given offset; PLASTIC draws through the viewport, which drawPlastic
        // always supplies.
        if(mode == DrawMode.TERRAIN) {
            item.drawAt(canvas, cx, cy)
            // Notify callbacks
            callbacks.onDrawn(item, mode)
        }
        else if(mode == DrawMode.PLASTIC) {
            item.draw(canvas, viewport)
            // Notify callbacks
            callbacks.onDrawn(item, mode)
        }
    }

    /**
     * Enable or disable all items
     */
    fun setAllEnabled(isEnabled: Boolean) {
        synchronized(lock) {
            val size = items.size
            for (i in 0 until size) {
                items[i].setEnabled(isEnabled)
            }
            // Clear caches
            IconCache.clear()
            MapItemLayer.clearAll()
        }
    }

    /**
     * Pan all items by given values
     */
    fun panItems(panX: Float, panY: Float, unwind: Boolean) {
        synchronized(lock) {
            try {
                val size = items.size
                for (i in 0 until size) {
                    items[i].panBy(panX, panY, unwind)
                }
            } catch (e: Exception) {
                val logger = LogCategory.default
                if(logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "panItem($panX, $panY, $unwind)")
                }
            }
        }
    }

    /**
     * Snap request result
     */
    fun snap(location: Location2, snapOffsetPixels: Double): SnapTracker {
        val geometry = location.toGeometry()
        return snapTo(geometry, snapOffsetPixels)
    }
    private fun snapTo(geometry: Geometry, snapOffsetPixels: Double): SnapTracker {
        // Throws if neither prepare nor setMapContent has run.
        val mapContent = mapContent!!
        // Converts the pixel offset using the scale factor, e.g. 20 pixels at factor 4.0 gives a
        // radius of 5.0.
        val distRadius = snapOffsetPixels / mapContent.scale.factor
        val scaleSize = JtsGeometryUtils.scaleFor(distRadius)
        // Prepare tracker
        val tracker = SnapTracker(geometry, scaleSize)
        // Let snappable items update the tracker
        val size = items.size
        // Only top-level items are asked; children of a group snap only through the group itself.
        for (i in 0 until size) {
            val item = items[i]
            if(item.isSnappable) {
                item.snapTo(tracker)
            }
        }
        return tracker
    }

    /**
     * Get track layer by catalog
     */
    fun findTrackLayer(catalog: TrackRecord?): TrackMarksLayer? {
        if(catalog == null) {
            return null
        }
        return findTrackLayer(catalog.id)
    }

    /**
     * Get track layer, by track ID
     */
    fun findTrackLayer(trackId: Long): TrackMarksLayer? {
        // Negative IDs never match; otherwise the first layer found depth-first is returned.
        if(trackId < 0) {
            // Invalid
            return null
        }
        synchronized(lock) {
            for(item in items) {
                val layer = findLayer(item, trackId)
                if(layer != null) {
                    // Matched
                    return layer
                }
            }
        }
        return null
    }

    private fun findLayer(item: MapItemLayer, trackId: Long): TrackMarksLayer? {
        if(item is TrackMarksLayer) {
            // Check if match
            if(item.track.id == trackId) {
                return item
            }
        }
        else if(item is OverlayGroup) {
            // Drill into group
            for (child in item.getItems(false)) {
                val result = findLayer(child, trackId)
                if(result != null) {
                    return result
                }
            }
        }
        else if(item is RouteLayer) {
            // A route answers from its own track index instead of being matched itself.
            return item.routeState().trackIndex.findTrack(trackId)
        }
        return null
    }

    /**
     * Deselect the matched record of a track, or else remove the track's layer
     */
    fun highlightTrack(trackId: Long) {
        val layer = findTrackLayer(trackId)
        if(layer != null) {
            // Deselect matching record
            val match = matchRecord(layer.track)
            // A matched record is only deselected; the layer is removed only when no match is
            // found.
            if(match != null) {
                match.setSelected(false)
                return
            }
        }

        // Scan for match
        val size = items.size
        for (i in 0 until size) {
            if(removeIfMatch(items[i], trackId)) {
                // Observers are notified only when something was actually removed.
                MapContent.getCurrent().notifyChanged()
                // Done
                return
            }
        }
    }

    private fun removeIfMatch(item: MapItemLayer, trackId: Long): Boolean {
        if(item is TrackMarksLayer) {
            // Check if match
            if(item.track.id == trackId) {
                return removeItem(item)
            }
        }
        else if(item is OverlayGroup) {
            // Remove the first child holding the track
            for (child in item.getItems(false)) {
                // Any track beneath a child counts, so a RouteLayer child holding the track is
                // removed from the group as a whole.
                if(findLayer(child, trackId) != null) {
                    item.removeItem(child)
                    return true
                }
            }
        }
        return false
    }

    fun findPoint(pointId: Long): ClusterOverlay? {
        try {
            // Negative IDs give null; errors are logged and also give null.
            if (pointId < 0) {
                // Invalid point
                val logger = LogCategory.default
                if(logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "getPointMapItem($pointId), invalid point ID")
                }
                return null
            }

            // Scan all items
            val size = items.size
            for (i in 0 until size) {
                val clusterOverlay = locatePoint(items[i], pointId)
                if (clusterOverlay != null) {
                    // Done
                    return clusterOverlay
                }
            }
        } catch (e: Exception) {
            val logger = LogCategory.default
            if(logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "getPointMapItem($pointId)")
            }
        }
        return null
    }

    /**
     * Query features at the given point location
     */
    fun queryFeatures(mapContent: MapContent, x: Float, y:Float, rr:Float, origin:MapItemLayer.RedrawCause):List<FeatureQuery.Hit> {
        return FeatureQuery(this).query(mapContent, x, y, rr, origin)
    }

    fun queryTap(mapContent: MapContent) {
        // Tap size
        val qv = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, TAP_RADIUS_DP) as Float
        } catch (e: Throwable) {
            // Unwraps the reflective wrapper so callers see the exception thrown by read itself.
            throw e.cause ?: e
        }
        // Query all
        queryFeatures(mapContent, Float.MAX_VALUE, Float.MAX_VALUE, qv, MapItemLayer.RedrawCause.USER_TAP)
    }

    /**
     * Deactivate record and refresh its track layer
     */
    fun deactivate(record: RecordBase) {
        // Clear active status
        record.setActive(false)
        // Only TrackRecord records have a track layer to refresh; with no layer nothing else happens.
        if(record is TrackRecord) {
            val layer = findTrackLayer(record)
            layer?.refresh()
        }
    }

    /**
     * Visit each item
     */
    fun forEachItem(receiver: ItemVisitor) {
        synchronized(lock) {
            val size = items.size
            for (i in 0 until size) {
                // The size is read once before the loop, so a visitor that removes items here gets
                // an index error.
                receiver.onItem(i, items[i])
            }
            // onDone runs even when there are no items, still inside the lock.
            receiver.onDone()
        }
    }

    /**
     * Receiver of the items of a query: each layer, then the end.
     */
    interface Receiver {

        fun onLayer(index: Int, layer: MapItemLayer)

        fun onEnd()
    }

    /**
     * Visit each item with a query's receiver, as [forEachItem] does.
     */
    fun visit(receiver: Receiver) {
        forEachItem(object : ItemVisitor {
            override fun onItem(index: Int, item: MapItemLayer) = receiver.onLayer(index, item)

            override fun onDone() = receiver.onEnd()
        })
    }

    /**
     * Visit each item and respond true if all were visited.  Visiting can be cancelled
     * at anytime with a return value of false
     */
    fun allItems(predicate:(MapItemLayer)->Boolean): Boolean {
        // The predicate runs on a copy, so it may add or remove items without disturbing the loop;
        // an empty list gives true.
        val itemsSnapshot = items.toTypedArray()
        for(item in itemsSnapshot) {
            if(!predicate(item)) {
                return false
            }
        }
        return true
    }

    /**
     * Accessor functions and constants
     */
    companion object {
        // Current point ID
        var currentPointId: Long = 0L
            /**
             * Only resetPointId writes this, and it sets 0.
             */
            private set
        // Lock
        private val lock = Any()
        // Tap radius
        const val TAP_RADIUS_DP = 5f

        // callbacks of the items drawn over a content that sets none: every item is drawn
        private val defaultOverlayCallbacks = DefaultOverlayCallbacks()

        /** Text of a record that the items' matchers look it up by: its name. */
        private object RecordText {
            fun textOf(record: RecordBase): String = record.name
        }

        /** Ids of the items as an array of their own. */
        private object ObjectArrayUtils {
            fun toIntArray(ids: IntArray): IntArray = ids.copyOf()
        }

        // the map content's members this manager uses

        /** Callbacks that decide which items are drawn over the content and hear when they are. */
        private val MapContent.overlayCallbacks: DefaultOverlayCallbacks
            get() = objectFilter() ?: defaultOverlayCallbacks

        /** The content when it can be drawn on (its view has a size), else null. */
        private fun MapContent.validate(): MapContent? = if (isReady()) this else null

        /** Scale of the content's view: [factor] px of the view for one metre on the ground. */
        private class ContentScale(val factor: Double)

        private val MapContent.scale: ContentScale
            get() = ContentScale(projection.pixelsPerMeter().toDouble())

        /** Degrees on the ground of [meters] metres, the tolerance a snap works in. */
        private fun JtsGeometryUtils.scaleFor(meters: Double): Double = metersToDegrees(meters)

        /** The map content shown now (the main map's). */
        private fun MapContent.Companion.getCurrent(): MapContent = current()

        /** Clears or sets the active state of a record that has one (a track). */
        private fun RecordBase.setActive(active: Boolean) {
            if (this is TrackRecord) {
                this.active = active
            }
        }

        private fun resetPointId() {
            currentPointId = 0L
        }

        /**
         * Check if point is current
         */
        fun isNotCurrent(pointId: Long): Boolean {
            return pointId != currentPointId
        }

        /**
         * Find the point item holding the given point ID
         */
        fun locatePoint(item: MapItemLayer, pointId: Long): ClusterOverlay? {
            if(item is ClusterOverlay) {
                // A ClusterOverlay answers only for itself; groups are searched depth-first.
                return if (item.findPoint(pointId) != null) item else null
            }
            else if(item is OverlayGroup) {
                // Scan for target
                for (child in item.getItems(false)) {
                    val match = locatePoint(child, pointId)
                    if (match != null) {
                        // Good
                        return match
                    }
                }
            }
            return null
        }
    }

    /** The track layers of this content (this manager; see [getTrackMarks]). */
    fun getTracksLayer(): MapItemManager = this

    /** Layer of the track with [trackId], `null` if none (as [findTrackLayer]). */
    fun getTrackMarks(trackId: Long): TrackMarksLayer? = findTrackLayer(trackId)

    /** Route planner of this content's map: its selection. */
    fun getRoutePlanner(): RoutePlanner = RoutePlanner(sessionOf(mapContent ?: MapContent.instance).selection)

    /** The route planner of this content's map is active. */
    fun isRoutePlannerActive(): Boolean = getRoutePlanner().isActive()
}
