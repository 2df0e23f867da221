package o

import com.dradenia.locus.core.R
import java.util.Hashtable
import java.util.Observable
import app.Logger4

/**
 * Configuration object to control RoutePlanner content.
 */
class MapSelectionContent(private val selection: MapSelection) : Observable() {

    companion object

    val points = mutableListOf<RoutePoint>()

    /**
     * Track layers of points, stored by point ID.
     */
    val groups = Hashtable<Long, LayerGroup>()

    fun clear() {
        points.clear()
        groups.clear()
        // Notifies observers even when the content was already empty.
        update()
    }

    /**
     * Add new point at the given position.
     *
     * @param lp location of the new point
     * @param position where the new point should be inserted
     * @return index of new point
     */
    fun addPoint(lp: Location2, position: MapSelection.Placement, notify: Boolean): Int {
        val index = when (position) {
            MapSelection.Placement.START -> 0
            MapSelection.Placement.NEAREST -> nearestIndex(lp)
            MapSelection.Placement.END -> points.size
        }
        return addPoint(lp, index, notify)
    }

    fun addPoint(lp: Location2, index: Int, notify: Boolean): Int {
        return insertPoint(RoutePoint(true, lp), index, notify)
    }

    /**
     * Add new point to route planner at specific index.
     *
     * @param point new point
     * @param index index where to add
     * @param notify notify about changes
     * @return newly created point index
     */
    fun insertPoint(point: RoutePoint, index: Int, notify: Boolean): Int {
        if (!canAddPoint()) {
            // Over maxPoints, nothing is inserted and -1 is returned.
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                        "addPoint($point, $index, $notify), limit reached")
                }
            }
            return -1
        }
        if (index < 0) {
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                        "addPoint($point, $index, $notify), invalid index")
                }
            }
            return -1
        }

        // insert point
        if (index <= points.size) {
            points.add(index, point)
        } else {
            points.add(point)
        }
        // Runs after insertion, so the index now holds the new point. If that point is active, its
        // previous active point loses its group because that segment now ends at the new point.
        removeGroupAt(index)

        // update data
        if (notify) {
            update()
        }

        // return new point index
        return indexOf(point)
    }

    /**
     * Update location of point at given index.
     *
     * @param index point index.
     * @param lp new coordinate.
     * @param notify notify about changes
     * @return current point index.
     */
    fun setPoint(index: Int, lp: Location2, notify: Boolean): Int {
        // check index
        if (!isValidIndex(index)) {
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "SelectionPoint limit reached")
                }
            }
            return -1
        }
        removeGroupAt(index)

        val current = points[index]

        // change point position
        val currentData = current.setLocation(lp)
        // Only helper points are snapped, and only when snapping is enabled.
        if (!current.isActive()
            && selection.settings.snapEnabled.value) {
            // try to snap new point
            PointSnapper.snap(currentData)
        }
        points[index] = currentData

        // update data
        if (notify) {
            update()
        }

        // return current point index
        return indexOf(currentData)
    }

    fun removePoint(index: Int, notify: Boolean, flush: Boolean): RoutePoint? {
        if (!isValidIndex(index)) {
            LogCategory.default.let { logger ->
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                        "removePoint($index, $notify), index out of bounds")
                }
            }
            return null
        }

        if (flush) {
            // Flushed before any content changes.
            selection.saveSnapshot()
        }

        removeGroupAt(index)
        // Taken before removal, while the point is still listed. For a helper point it is -1, so
        // the last argument below is clamped to -1.
        val activeIndex = indexInTotal(index)
        // remove given point
        val p = points.removeAt(index)

        // update data
        if (notify) {
            update()
        }

        // announce changed segments
        val total = activeCount()
        if (total == 0) {
            selection.onContentChanged(MapSelection.ContentChange(total + 1, total,
                MapSelection.ChangeType.SEGMENT_INVALID, 0))
            selection.activate()
        } else {
            selection.onContentChanged(MapSelection.ContentChange(total + 1, total,
                MapSelection.ChangeType.SEGMENT_INVALID, maxOf(activeIndex - 1, -1)))
        }
        return p
    }

    /**
     * A group holds the segment from its point to the next active point. Moving, adding or
     * removing a point therefore invalidates its own group and the group of the previous active
     * point. This must run while the point is still in the list, because it looks up by index.
     */
    private fun removeGroupAt(index: Int) {
        points.getOrNull(index)?.let { point ->
            groups.remove(point.id)
        }
        val activeIndex = indexInTotal(index)
        if (activeIndex > 0) {
            indexInPoints(activeIndex - 1).let {
                points.getOrNull(it)?.let { point ->
                    groups.remove(point.id)
                }
            }
        }
    }

    private fun nearestIndex(lp: Location2): Int {
        var nearestIndex = size()
        // With fewer than two points there is no segment to measure, so the new point is appended.
        if (points.size < 2) {
            return nearestIndex
        }
        // compute minimal distance
        var dNearest = Double.MAX_VALUE
        val activePoints = activePoints()
        var a = 0
        // Each segment runs between consecutive active points. It uses the group track of its
        // start point if one is loaded, otherwise the straight line between the two points.
        while (a < activePoints.size - 1) {
            val spOne = activePoints[a]
            val spTwo = activePoints[a + 1]

            // geometry of the segment between both points
            val layer = layerOf(spOne)
            val pathGeo = if (layer == null) {
                listOf(spOne.location, spTwo.location).toGeometry()
            } else {
                GeometryUtils.toGeometry(layer.track())
            }
            if (pathGeo == null) {
                UserNotifier.show(R.string.defined_area_is_not_valid)
            }
            val nearest = JtsGeometryUtils
                .nearestOn(pathGeo, GeometryUtils.toPoint(lp))
            if (nearest == null) {
                LogCategory.default.let { logger ->
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null),
                            "searchForOptimalIndex($lp), unable to compute nearest point for index: $a")
                    }
                }
            } else {
                val distTmp =
                    Geodesy.distance(lp.lon, lp.lat, nearest.x, nearest.y)
                if (distTmp <= dNearest) {
                    val x = RouteCurveCalculator.compute(
                        spOne.location, spTwo.location, lp)
                    when (x.mode) {
                        1 -> {
                            a + 1
                        }
                        2 -> {
                            a + 2
                        }
                        else -> a
                    }.let {
                        nearestIndex = if (it >= activeCount())
                            points.size else indexInPoints(it)
                    }
                    dNearest = distTmp
                }
            }
            a++
        }
        // Clamps the result to 0..points.size, so the returned index is always a valid insert
        // position.
        return if (nearestIndex < 0) 0 else if (nearestIndex > points.size) points.size else nearestIndex
    }

    /**
     * Get point at given index.
     *
     * @param index given index among active points.
     * @return required point. If index is out of bounds, return null
     */
    fun pointAt(index: Int): RoutePoint? {
        // check for valid index
        val points = activePoints()
        return if (index < 0 || index >= points.size) {
            null
        } else points[index]
    }

    /**
     * Get active points from list of items.
     *
     * @return active points.
     */
    fun activePoints(): List<RoutePoint> {
        val activePoints = ArrayList<RoutePoint>()
        var a = 0
        while (a < points.size) {
            val sp = points[a]
            if (sp.isActive()) {
                activePoints.add(sp)
            }
            a++
        }
        return activePoints
    }

    fun activeCount() = points.count { it.isActive() }
    fun point(i: Int): RoutePoint? = if (i >= 0 && i < size()) points[i] else run {
        LogCategory.default.let { logger ->
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                    "SelectionMapItem($i), invalid indexInTotal")
            }
        }
        null
    }

    fun size(): Int = points.size

    /**
     * Get geometry data for give point.
     *
     * @param sp given point to load data for.
     * @return data for given point or <code>null</null> if point is not available.
     */
    fun groupOf(sp: RoutePoint): LayerGroup? = groups[sp.id]

    fun layerOf(sp: RoutePoint): TrackMarksLayer? {
        // "first" selects the primary layer of the group. It also receives the primary style in
        // applyStyle.
        return groups[sp.id]?.let { it.layers().getOrNull(it.first) }
    }

    fun layerById(id: Long): TrackMarksLayer? {
        return groupByLayerId(id)?.layers()?.firstOrNull { it.track().id == id }
    }

    /**
     * Get geometry data for given layer.
     *
     * @param id ID of the layer's track.
     * @return group for given layer or <code>null</null> if layer is not available.
     */
    fun groupByLayerId(id: Long): LayerGroup? {
        return groups.values.firstOrNull { group ->
            group.layers().firstOrNull { it.track().id == id } != null
        }
    }

    fun layerOfTrack(track: ProfileRecord): TrackMarksLayer? {
        return groups.values.firstNotNullOfOrNull { group ->
            group.layers().firstOrNull { layer ->
                layer.track().waypoints.any { it.id == track.id }
            }
        }
    }

    /**
     * Set new track data for given point. Some point can hold more then
     * one track data, so it's needed to check.
     *
     * @param index index of handled point
     * @param tracks new track data
     * @param notify when false, content is updated and styles are recalculated
     */
    fun setTrack(index: Int, tracks: List<TrackRecord>, notify: Boolean) {
        // Throws for an index outside the points list.
        points[index].let { sp ->
            if (tracks.isEmpty()) {
                // With no tracks the radius falls back to 100 and the group is dropped.
                sp.setRadius(100)
                groups.remove(sp.id)
            } else {
                sp.setRadius(CoursePointUtils.radiusOf(tracks.first()))
                groups[sp.id] = LayerGroup(tracks.map { createLayer(it) }.toTypedArray())
            }
        }
        if (!notify) {
            update(true)
        }
    }

    /**
     * Layout: int 1002, point count, then (length, bytes) per point. After that come group count,
     * then per group a long key, int first, layer count, and (length, bytes) per layer.
     * restoreVersion2 must mirror this order.
     */
    fun toBytes(): ByteArray {
        val w = ByteArrayWriter()
        w.write(1002)

        // write selection points
        w.write(points.size)
        points.forEach { point ->
            point.getAsBytes().let {
                w.write(it.size)
                w.write(it)
            }
        }
        // save extra layers
        w.write(groups.size)
        // Readers key by the stored long, so Hashtable iteration order does not matter.
        groups.keys.forEach { key ->
            w.writeLong(key)
            groups[key]?.let { group ->
                w.write(group.first)
                w.write(group.layers().size)
                group.layers().forEach { layer ->
                    layer.track().getAsBytes().let {
                        w.write(it.size)
                        w.write(it)
                    }
                }
            }
        }

        // return data in bytes
        return w.toByteArray()
    }

    /**
     * Restore current state based on given data.
     *
     * @param data raw data to restore
     */
    fun restoreState(data: ByteArray) {
        // Cleared first, so an unknown version leaves the content empty.
        points.clear()
        groups.clear()

        val reader = RandomAccessReader(data)
        val version = reader.readInt()
        when {
            version == 1002 -> {
                restoreVersion2(reader)
            }
            else -> {
                LogCategory.default.let { logger ->
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null),
                            "restoreCurrentState($data), unknown version $version to restore")
                    }
                }
            }
        }
        // update data
        update(true)
    }

    /**
     * Reads exactly the layout written by toBytes. Length prefixes are consumed even for tracks
     * that turn out invalid, which keeps the reader aligned.
     */
    private fun restoreVersion2(reader: RandomAccessReader) {
        // read points
        val pointsCount = reader.readInt()
        for (a in 0 until pointsCount) {
            RoutePointFactory.create().let {
                val pointSize = reader.readInt()
                it.readFrom(reader.readBytes(pointSize))
                points.add(it)
            }
        }
        LogCategory.default.let { logger ->
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                    "restoreVersion2($reader), read: ${points.size} SP")
            }
        }

        // read layers
        val layersCount = reader.readInt()
        for (a in 0 until layersCount) {
            val key = reader.readLong()
            val index = reader.readInt()
            val tracksCount = reader.readInt()
            val tracks = mutableListOf<TrackRecord>()
            for (b in 0 until tracksCount) {
                LogCategory.default.let { logger ->
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null),
                            "restoreVersion2($reader), reading $a x $b track")
                    }
                }
                TrackRecord().let {
                    val size = reader.readInt()
                    it.readFrom(reader.readBytes(size))
                    with(TrackLoader) { it.load(true) }
                    LogCategory.default.let { logger ->
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(logger, null),
                                "restoreVersion2($reader), track loaded, valid: ${it.isValid()}")
                        }
                    }
                    // Invalid tracks are dropped. The stored "first" index is kept unchanged, so
                    // it can exceed the layer list. layerOf then returns null through getOrNull.
                    if (it.isValid()) {
                        tracks.add(it)
                    }
                }
            }
            // A group with no valid track is not restored.
            if (tracks.isNotEmpty()) {
                groups[key] = LayerGroup(tracks.map { createLayer(it) }.toTypedArray()).apply {
                    this.first = index
                }
            }
        }
        LogCategory.default.let { logger ->
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                    "restoreVersion2($reader), track loaded, finished")
            }
        }

        update(true)
    }

    /**
     * Get index of required point in currently available items.
     *
     * @param point required RoutePoint
     * @return index of given point or -1 if item does not exists
     */
    fun indexOf(point: RoutePoint): Int {
        // Identity comparison, so an equal but different instance is not found.
        for (a in points.indices) {
            if (points[a] === point) {
                return a
            }
        }
        return -1
    }

    /**
     * Counts active points up to the given one. For a helper point this gives the index of the
     * preceding active point, or -1 if none precedes it. Matching is by identity.
     */
    fun indexInActive(point: RoutePoint): Int {
        var activeIndex = -1
        for (p in points) {
            if (p.isActive()) {
                activeIndex ++
            }
            if (p === point) {
                return activeIndex
            }
        }

        return -1
    }

    /**
     * Get index among active points for point at given index.
     *
     * @param index index in all points
     * @return index among active points.
     */
    fun indexInTotal(index: Int): Int {
        // check for valid index
        if (!isValidIndex(index)) {
            return -1
        }
        return activePoints().indexOf(points[index])
    }

    /**
     * Get index in all points from index among active points.
     *
     * @param index index among active points
     * @return index in all points.
     */
    fun indexInPoints(index: Int): Int {
        // Throws if index is outside the active points' range.
        return points.indexOf(activePoints()[index])
    }

    /**
     * Check if we can add new point to route planner panel.
     *
     * @return <code>true</code> if we can add new points.
     */
    private fun canAddPoint(): Boolean = points.size < selection.settings.maxPoints

    /**
     * Check if given index is valid for stored data.
     *
     * @param index given index to check
     * @return if is valid index
     */
    private fun isValidIndex(index: Int): Boolean {
        return index < points.size && index >= 0
    }

    fun lastActiveBefore(point: RoutePoint): RoutePoint? {
        var last: RoutePoint? = null
        for (p in points) {
            if (p.isActive()) {
                last = p
            }
            // Compares with equals, not identity. An active point counts as its own predecessor,
            // and an unlisted point yields the last active point.
            if (p == point) {
                break
            }
        }
        return last
    }

    fun update(recalc: Boolean = false) {
        if (selection.selectionType == MapSelection.SelectionType.AREA ||
            selection.selectionType == MapSelection.SelectionType.LINE) {
            // remove all not active points from begin
            while (points.size > 0 && !points[0].isActive()) {
                points.removeAt(0)
            }

            // remove all not active points from end
            for (a in points.size - 1 downTo 0) {
                if (!points[a].isActive()) {
                    points.removeAt(a)
                } else {
                    break
                }
            }

            // append or remove not active points
            var a = 0
            // Makes active and helper points alternate. A helper is inserted between two active
            // points, and a pair of adjacent helpers is dropped. After a removal, "a -= 2"
            // followed by "a++" steps back one place so the new pair is checked. Because leading
            // helpers were stripped first, spLeft is never a helper at a = 0, so a never falls
            // below 0.
            while (a < points.size - 1) {
                val spLeft = points[a]
                val spRight = points[a + 1]

                if (spLeft.isActive()) {
                    // check if right point is active too
                    if (spRight.isActive()) {
                        // two active points, insert a helper point between them
                        points.add(a + 1, newMidpoint(spLeft, spRight))
                    }
                } else {
                    if (!spRight.isActive()) {
                        // two not active points in a row, remove both
                        points.remove(spLeft)
                        points.remove(spRight)
                        a -= 2
                    }
                }
                a++
            }

            // place not active points between their neighbours
            for (b in 0 until points.size) {
                val pt = points[b]
                if (!pt.isActive()) {
                    placeBetween(pt, points[b - 1], points[b + 1])
                }
            }

            // in area mode, append not active point between last and first point
            if (selection.selectionType == MapSelection.SelectionType.AREA && activeCount() > 2) {
                val spStart = points[0]
                val spEnd = points[points.size - 1]
                Location2(
                    (spStart.location.lat + spEnd.location.lat) / 2,
                    (spStart.location.lon + spEnd.location.lon) / 2
                ).let {
                    points.add(RoutePoint(false, it))
                }
            }

            val activePoints = ArrayList<RoutePoint>()
            for (p in points) {
                if (p.isActive()) {
                    activePoints.add(p)
                }
            }

            // update names and visibility of track layers
            activePoints.forEachIndexed { index, pt ->
                groupOf(pt)?.let {
                    it.layers().forEachIndexed { itemIndex, layer ->
                        // set title
                        val extra = if (it.layers().size > 1) ".${(itemIndex + 1)}" else ""
                        layer.track().name =
                            TextResources.get(R.string.route_planner_track_no_X, "${index + 1}$extra")

                        // update visibility
                        if (selection.settings.showAll) {
                            layer.setLayerModeOverride(ClusterOverlay.DrawMode.ALL)
                        } else {
                            layer.setLayerModeOverride(ClusterOverlay.DrawMode.BASIC_ONLY)
                        }
                    }
                }
            }
        }

        // update line styles
        if (recalc) {
            updateStyles()
        }

        // refresh warnings
        refreshWarnings()

        // update data, announce changes
        setChanged()
        notifyObservers()

        // refresh the selection panel
        selection.mapContent.redraw()
    }

    /**
     * Create new helper point which is not active.
     *
     * @return new point that match between given points sp1 and sp2
     */
    private fun newMidpoint(
        sp1: RoutePoint,
        sp2: RoutePoint
    ): RoutePoint = RoutePoint(false, Location2()).apply {
        placeBetween(this, sp1, sp2)
    }

    private fun placeBetween(
        target: RoutePoint,
        sp2: RoutePoint,
        sp3: RoutePoint
    ) {
        // try center point
        val locResult = layerOf(sp2)?.let {
            // A point with a loaded track puts its helper halfway along that track instead of
            // between the two points.
            TrackGeometryHelper.nearestPoint(it.track(), 0.5)
        } ?: run {
            // Without "straight", the midpoint is the lat/lon average. With it, the point is moved
            // from sp2 by half the computed distance to sp3.
            if (!selection.settings.straight) {
                Location2(
                    (sp2.location.lat + sp3.location.lat) / 2,
                    (sp2.location.lon + sp3.location.lon) / 2
                )
            } else {
                val arr = FloatArray(2)
                android.location.Location.distanceBetween(
                    sp2.location.lat, sp2.location.lon,
                    sp3.location.lat, sp3.location.lon,
                    arr
                )
                Geodesy.computeProjection(
                    sp2.location.lon, sp2.location.lat, arr[0] / 2.0, arr[1].toDouble()
                )?.let { Location2(it.y, it.x) }
            }
        }

        // and set result
        target.location.lon = locResult!!.lon
        target.location.lat = locResult.lat
    }

    fun updateStyles() {
        return applyStyle(lineStyle())
    }

    private fun lineStyle(): LineStyle {
        // Works on a copy so the style in settings is not changed.
        return (selection.settings.lineStyle.getCopy() as LineStyle).apply {
            if (coloring == LineStyle.Coloring.BY_ALTITUDE) {
                val limitsSet = getValue(LineStyle.KEY_LIMITS_SET)
                // Altitude limits are computed once across all group tracks, then flagged as set.
                // With no tracks, both limits are set to null.
                if (!StringUtils.parseBoolean(limitsSet)) {
                    setValue(LineStyle.KEY_LIMITS_SET, "true")
                    var min = Float.MAX_VALUE
                    var max = -Float.MAX_VALUE
                    groups.values.forEach {
                        it.layers().forEach {
                            it.track().summary().let {
                                min = minOf(min, it.getMinAltitude())
                                max = maxOf(max, it.getMaxAltitude())
                            }
                        }
                    }
                    setValue(LineStyle.KEY_MIN_ALTITUDE, if (min == Float.MAX_VALUE) null else min.toString())
                    setValue(LineStyle.KEY_MAX_ALTITUDE, if (max == -Float.MAX_VALUE) null else max.toString())
                }
            }
        }
    }

    private fun applyStyle(
        style: LineStyle) {
        // Lazy, so the copy is only built when some group has more than one layer.
        val secondaryStyle by lazy {
            (style.getCopy() as LineStyle).apply {
                // Halves the alpha. For example, alpha 200 becomes 100.
                setBaseColor(ColorHelper.withAlpha(baseColor,
                    (ColorHelper.alpha(baseColor) / 2.0).toInt()))
                // Secondary layers get a pattern different from the primary one. Dotted becomes
                // arrows, and anything else becomes dotted.
                if (style.isSymbolEnabled && style.pattern == LineStyle.Pattern.DOTTED) {
                    dashed = false
                    setSymbol(true)
                    pattern = LineStyle.Pattern.ARROW_2
                } else {
                    dashed = false
                    setSymbol(true)
                    pattern = LineStyle.Pattern.DOTTED
                }
            }
        }
        // the selected layer of each group gets the given style, other layers the secondary one
        groups.values.forEach {
            it.layers().forEachIndexed { index, layer ->
                layer.track().style = GeoDataStyle().apply {
                    lineStyle = if (index == it.first) {
                        style
                    } else {
                        secondaryStyle
                    }
                }
                layer.refresh()
            }
        }
    }

    private fun createLayer(track: TrackRecord): TrackMarksLayer {
        // make sure the track has a valid ID
        if (track.id <= 0) {
            TrackIdHelper.fixId(track)
        }

        return TrackMarksLayer(
            track,
            TrackStyles.normal(0.75f),
            TrackStyles.selected(0.75f)
        ).apply {
            this.receiverKind = TrackMarksLayer.ReceiverKind.ROUTE_PLANNER
            // Layers start hidden, with priority 0 and in the DECLINED state.
            this.setVisible(false)
            this.setLayerIndex(0)
            this.setForwardMode(TrackMarksLayer.ForwardState.DECLINED)
        }
    }

    private fun refreshWarnings() {
        val activePoints = ArrayList<RoutePoint>()
        for (p in points) {
            if (p.isActive()) {
                activePoints.add(p)
            }
        }
        var a = 0
        // Visits each active point that has both a previous and a next active point. It compares
        // the incoming segment track with the outgoing one.
        while (a < activePoints.size - 2) {
            groupOf(activePoints[a + 1])?.let {
                // Cleared first, so stale warnings disappear even when a track is missing and the
                // block returns early.
                it.setItems(emptyArray())
                val track1 = layerOf(activePoints[a])?.track() ?: return@let
                val track2 = layerOf(activePoints[a + 1])?.track() ?: return@let
                val shared = TrackGeometryHelper.sharedRange(track1, track2)
                val startIndex = shared.first
                val endIndex = shared.second
                if (startIndex > 0 && endIndex > 0) {
                    // check if ways are not too long
                    val dist = TrackGeometryHelper.distance(track2, endIndex)
                    // A shared stretch longer than 100 is only logged. A shorter one is drawn as a
                    // dashed warning overlay from the start of track2 to endIndex.
                    if (dist > 100) {
                        LogCategory.default.let { logger ->
                            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null, LogFormatter.format(logger, null),
                                    "refreshWarnings(), " +
                                        "detected shared connection, but too long, sp: " +
                                        "${activePoints[a + 1]}, dist: $dist")
                            }
                        }
                    } else {
                        val newTrack = TrackGeometryHelper.part(track2, 0, endIndex)
                        newTrack.style = GeoDataStyle().apply {
                            this.lineStyle = LineStyle().apply {
                                this.width = 8f
                                this.dashed = true
                                this.color =
                                    ColorHelper.withAlpha(ThemeColors.colorWarning, 200)
                            }
                        }
                        val layer = TrackMarksLayer(newTrack)
                        val painter = PathPainter.create(
                            track2.points.first(),
                            DisplayUnits.dpToPx(16.0f),
                            ThemeColors.colorWarning,
                            false
                        ).apply {
                            // The painter is created at the start of track2 but hidden.
                            isVisible = false
                        }
                        it.setItems(arrayOf(layer, PathPainter(painter)))
                    }
                }
            }
            ++a
        }
    }

    /* Members under the names MapSelection uses: items are all points (helper points too). */

    fun getPointCount(): Int = activeCount()

    fun getItemCount(): Int = size()

    fun getPoint(pointIndex: Int): RoutePoint? = pointAt(pointIndex)

    fun getItemPoint(itemIndex: Int): RoutePoint? = point(itemIndex)

    fun indexOfItem(point: RoutePoint): Int = indexOf(point)

    fun indexOfPoint(point: RoutePoint): Int = indexInActive(point)

    fun toPointIndex(itemIndex: Int): Int = indexInTotal(itemIndex)

    fun toItemIndex(pointIndex: Int): Int = indexInPoints(pointIndex)

    fun addLocation(lp: Location2, placement: MapSelection.Placement, notify: Boolean): Int =
        addPoint(lp, placement, notify)

    fun insertLocation(lp: Location2, itemIndex: Int, notify: Boolean): Int =
        addPoint(lp, itemIndex, notify)

    fun setLocation(itemIndex: Int, lp: Location2, notify: Boolean): Int =
        setPoint(itemIndex, lp, notify)

    fun removeItem(itemIndex: Int, notify: Boolean, flush: Boolean): RoutePoint? =
        removePoint(itemIndex, notify, flush)

    fun refresh(recalc: Boolean) = update(recalc)

    fun getMapItem(point: RoutePoint): TrackMarksLayer? = layerOf(point)

    /** Layer of the segment track that holds the clicked track point. */
    fun findMapItem(point: ProfileRecord): TrackMarksLayer? = layerOfTrack(point)

    fun setMapItems(itemIndex: Int, tracks: List<TrackRecord>, notify: Boolean) =
        setTrack(itemIndex, tracks, notify)

    /**
     * Point of this content with the id of [point]: a restored snapshot holds copies of the points
     * it was taken from.
     */
    fun findCopy(point: RoutePoint): RoutePoint? = points.firstOrNull { it.id == point.id }

    /** Stored form of the content, for an undo snapshot. */
    fun serialize(): ByteArray = toBytes()

    fun pointsCount(): Int = activeCount()

    /** Content of an undo snapshot back in place. */
    fun restore(data: ByteArray) = restoreState(data)

    /** Layers of the route's tracks by the tracks' ids, as the item manager finds a track's layer. */
    val trackIndex: TrackIndex by lazy { TrackIndex() }

    inner class TrackIndex {

        /** Layer of the track [trackId] in the route, null if none (see [layerById]). */
        fun findTrack(trackId: Long): TrackMarksLayer? = layerById(trackId)
    }

    override fun toString(): String {
        return buildString {
            append("MapSelectionContent[points: ").append(points.size).append(", \n")
            points.forEachIndexed { index, sp ->
                append("\tP: $index, id: ${sp.id}, " +
                        "active: ${sp.isActive()}, " +
                        "via: ${sp.via}, " +
                        "extra: ${groups[sp.id]?.layers()?.size}\n")
            }
            append(']')
        }
    }

    /** Order number of [point] on the route: its index among the active points ([indexInActive]), -1 if not found. */
    fun orderIndexOf(point: RoutePoint): Int = indexInActive(point)
}
