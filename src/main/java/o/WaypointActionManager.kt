/*
 * Builds, merges, updates and removes ProfileRecord tracks and their map layer entries, and
 * answers full-point load requests over EventBus. On first access the object registers itself with
 * the default EventBus, so onEvent receives ActivityEvents.EventMessage objects; for types 11002
 * and 11003 it reads a new point from the intent, folds the held tempTrack into it with
 * mergeTrack, and replies through returnFullPoint, which then clears the request state with
 * resetTemp. updateTrack sends a point either through ActionDispatcher (temp points) or straight
 * into its map layer, optionally merging stored values first. createPointTrack and resetTempTrack
 * share createdTrack and tempTrackId, so each new placeholder track first clears the previous one.
 */
package o

import android.content.Intent
import com.dradenia.locus.core.R
import weltatra.android.locus.addon.publiclib.geoData.Point
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

object WaypointActionManager {
    const val REQUEST_CODE = 8
    /**
     * When true, onEvent dispatches the merged point through ActionDispatcher; resetTemp sets it
     * back to false.
     */
    private var waitingForResult = false
    /**
     * Copied into every EventMessage posted by returnFullPoint; resetTemp sets it to -1.
     */
    private var requestCode: Int = 0
    /**
     * Existing record that incoming full-point results are merged into; cleared by resetTemp after
     * each reply.
     */
    private var tempTrack: ProfileRecord? = null
    /**
     * Id of the placeholder built by createPointTrack; resetTempTrack sets it back to 0.
     */
    private var tempTrackId: Long = 0
    private var createdTrack: ProfileRecord? = null

    init {
        // Registration happens in init, so onEvent receives nothing until this object is first
        // touched.
        EventBus.getDefault().register(this)
    }

    /**
     * Builds a ProfileRecord named name at point, applies style as an icon unless it is the
     * default 48, then hands point and both update flags to TrackHelper.setPoint.
     */
    fun createTrack(style: Byte = 48, name: String, point: Location2, updateAltitude: Boolean = true, updateBearing: Boolean = true): ProfileRecord {
        val newTrack = ProfileRecord(name, point)
        // 48 is the default style, which needs no explicit icon
        if (style != 48.toByte()) {
            CoursePointUtils.setIcon(newTrack as RecordBase, style)
        }
        TrackHelper.setPoint(newTrack, point, updateAltitude, updateBearing)
        return newTrack
    }

    /**
     * Returns true only when a temp point was dispatched successfully or a non-temp point was
     * added to its layer; a null point or a negative id logs an error and returns false. With
     * keepValues false, the stored copy is merged into point first, and notifyChange fires
     * PointChangeNotifier only on success.
     */
    fun updateTrack(point: ProfileRecord?, keepValues: Boolean, notifyChange: Boolean = false): Boolean {
        var result = false
        if (point == null) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(log, null), "doActionUpdate(), point cannot be 'null'")
            }
            return false
        }

        // Only negative ids are rejected here; an id of 0 passes on to the lookups.
        if (point.id < 0L) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(log, null), "updateWaypoint(), waypoint's ID cannot be < 0")
            }
            return false
        }

        if (PointContainer.isTempPoint(point)) {
            if (!keepValues) {
                // changeLocation is true, so the stored copy's location and time overwrite the
                // ones on point.
                mergeTrack(point, ItemLookup.findItem<ProfileRecord>(PointContainer.defaultInstance(), point.id), false, true)
            }
            result = ActionDispatcher.dispatch(ScreenContext.get(), point, null, true)
        } else {
            val mapLayer = LayerRegistry.getInstance().getLayer(point.id)
            // A non-temp point needs a layer registered under its id; without one, result stays
            // false and nothing is notified.
            if (mapLayer != null) {
                if (!keepValues) {
                    mergeTrack(point, mapLayer.getTrack(point.id), false, true)
                }
                mapLayer.addItem(point)
                result = true
            } else {
                val log = LogCategory.default
                if (log.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(log, null), "doActionUpdate(), cannot find TEMP waypoint on map")
                }
            }
        }

        if (result) {
            if (notifyChange) {
                PointChangeNotifier.onPointUpdated(point)
            }
        }
        return result
    }

    /**
     * Folds values from target into source in place, returning at once if either is null. Source
     * takes target's id as parent, its icon and source, and, when both carry data, merged
     * segments, entries, descriptions and stats; changeLocation also copies location and time and
     * registers source with TrackFinder.
     */
    fun mergeTrack(source: ProfileRecord?, target: ProfileRecord?, addSegment: Boolean, changeLocation: Boolean) {
        if (target == null || source == null) return

        source.setParentId(target.id)

        // The flag is copied only when source is not new and target is.
        if (!source.getInfo().isNew && target.getInfo().isNew) {
            source.getInfo().setFlag(target.getInfo().getFlag())
        }
        source.setIcon(target.iconValue)

        val name = source.getName()
        val description = source.getDescription()

        // When target has no attachments an empty holder is the merge base; source's attachments
        // are replaced only if the merged result holds at least one entry.
        val tempAttach = if (target.attachments != null) target.attachments else AttachmentCategoryHolder()
        val tempAttachHtml = AttachmentHtml(tempAttach)
        tempAttachHtml.merge(source.getAttachments(), IntArray(1))

        if (tempAttachHtml.getResult().getCount() > 0) {
            source.setAttachments(tempAttachHtml.getResult())
        }

        // Both checks can match and the description check runs second, so a name and description
        // both starting with "clear" leave the type at 20.
        if (!name.isNullOrEmpty() && name.startsWith("clear")) {
            source.setType(21)
        }
        if (!description.isNullOrEmpty() && description.startsWith("clear")) {
            source.setType(20)
        }

        source.setSource(target.getSource())

        WaypointHelper.attach(source)

        if (source.getData() != null && target.getData() != null) {
            // The preference value or addSegment selects the full merge; otherwise only
            // mergeSegments runs, with loadEnabled false.
            if (PrefsRegistry.instance().getValue() || addSegment) {
                // mergeSegments takes source as its targetTrack and target as its sourceTrack, so
                // it walks target's items; changeLocation arrives there as its addSegment
                // parameter.
                mergeSegments(source, target, true, changeLocation)
                val targetData = target.getData()!!
                val sourceData = source.getData()!!
                // Arguments are swapped against the parameter names: target's entries are added
                // first and the combined list is stored on source's data.
                mergeTrackItems(targetData, sourceData)

                if (target.getData()!!.isEnabled()) {
                    TrackRegistry.update(source, target.getInfo())
                }
                if (target.getData()!!.getDescription().length > 0) {
                    source.getData()!!.setDescription(target.getData()!!.getDescription())
                }
                // A distance of -1 on source counts as unset; only then, and only if target's
                // distance is 0 or more, are distance, time and rating copied together.
                if (target.getData()!!.getDistance() >= 0 && source.getData()!!.getDistance() == -1) {
                    source.getData()!!.setDistance(target.getData()!!.getDistance())
                    source.getData()!!.setTime(target.getData()!!.getTime())
                    source.getData()!!.setRating(target.getData()!!.getRating())
                }
                // Target segments whose name matches no source segment, ignoring case, are
                // appended; target "Main" and "Alt" against source "main" adds only "Alt".
                for (snew in target.getData()!!.getSegments()) {
                    var shouldAdd = true
                    for (sold in source.getData()!!.getSegments()) {
                        if (sold.getName().equals(snew.getName(), ignoreCase = true)) {
                            shouldAdd = false
                            break
                        }
                    }
                    if (shouldAdd) {
                        source.getData()!!.getSegments().add(snew)
                    }
                }
            } else {
                mergeSegments(source, target, false, changeLocation)
            }

            // Visibility is only ever switched on here, never off.
            if (target.getData()!!.isVisible()) {
                source.getData()!!.setVisible(true)
            }
            if (source.getData()!!.getNote().isEmpty()) {
                source.getData()!!.setNote(target.getData()!!.getNote())
            }
        }

        TrackRegistry.sync(source)

        // Location, time and the TrackFinder entry follow target only when changeLocation is set.
        if (changeLocation) {
            source.setLocation(target.getLocation())
            source.setTime(target.getTime())
            TrackFinder.add(source)
        }
    }

    /**
     * For each item in sourceTrack's data, cast to MediaTrack, a temporary registry item has its
     * segment detached and is replaced in the registry. If loadEnabled and addSegment are both set
     * and targetTrack holds a matching item, a new registry item is created there and the detached
     * segment is attached to it. The item count is read once before the loop.
     */
    private fun mergeSegments(targetTrack: ProfileRecord, sourceTrack: ProfileRecord, loadEnabled: Boolean, addSegment: Boolean) {
        val data = sourceTrack.getData()!!
        val count = data.getItems().size
        for (i in 0 until count) {
            val point = data.getItems()[i] as MediaTrack
            val sourceTrackItem = TrackRegistry.getItemId(sourceTrack, point)
            val isTemp = TrackRegistry.isTemporary(sourceTrackItem)
            var sTemp: SegmentState.Segment? = null
            if (isTemp) {
                sTemp = SegmentHelper.detach(sourceTrackItem)
                TrackRegistry.replace(sourceTrack, sourceTrackItem)
            }
            if (loadEnabled) {
                val targetTrackItem = WaypointHelper.findItem(targetTrack, point)
                if (targetTrackItem != null && addSegment && isTemp) {
                    val t_temp = TrackRegistry.create(targetTrack, targetTrackItem, false)
                    if (t_temp != null) {
                        SegmentHelper.attach(t_temp, sTemp)
                    }
                }
            }
        }
    }

    /**
     * Combines entries from both lists through addUniqueItem and stores the result on the second
     * argument; with 70 and 60 distinct entries the first 30 in list order are dropped.
     */
    private fun mergeTrackItems(sourceTrack: CacheDetails, targetTrack: CacheDetails) {
        val items = ArrayList<ListStyle>()
        for (titem in sourceTrack.getEntries()) {
            addUniqueItem(items, titem)
        }
        for (titem in targetTrack.getEntries()) {
            addUniqueItem(items, titem)
        }

        // keep at most the last 100 entries
        targetTrack.setEntries(items.takeLast(100).toMutableList())
    }

    /**
     * An entry matches an existing one first by equal type, otherwise by equal category, text
     * (through CompareUtils.isEqual) and author. Without a match the entry is appended; with one,
     * it replaces the old entry and moves to the end only if its order is strictly greater, so
     * ties keep the existing entry.
     */
    private fun addUniqueItem(items: ArrayList<ListStyle>, oItem: ListStyle) {
        var itemForRemove: ListStyle? = items.firstOrNull { it.type == oItem.type }

        if (itemForRemove == null) {
            for (item in items) {
                if (item.getCategory() == oItem.getCategory() && CompareUtils.isEqual(item.getText(), oItem.getText()) && item.getAuthor() == oItem.getAuthor()) {
                    itemForRemove = item
                    break
                }
            }
        }
        if (itemForRemove == null) {
            items.add(oItem)
        } else if (itemForRemove.order < oItem.order) {
            items.remove(itemForRemove)
            items.add(oItem)
        }
    }

    private fun returnFullPoint(point: ProfileRecord?) {
        val log = LogCategory.default
        if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(log, null), "returnFullPoint($point), requestCode: $requestCode")
        }
        // Result code -1 with the point under "point" matches Android's RESULT_OK; 0 with no
        // intent matches RESULT_CANCELED.
        EventBus.getDefault().post(if (point != null) {
            val intent = Intent()
            TrackHelper.putPoint(intent, "point", point)
            ActivityEvents.EventMessage(requestCode, -1, intent)
        } else {
            ActivityEvents.EventMessage(requestCode, 0, null)
        })
        // Clearing afterwards makes each reply end its request; createdTrack and tempTrackId are
        // left alone.
        resetTemp()
    }

    private fun resetTemp() {
        requestCode = -1
        waitingForResult = false
        tempTrack = null
    }


    fun isTempId(id: Long): Boolean {
        // For a temp id the map items decide; for any other id the answer is true whenever
        // LayerRegistry holds a layer for it.
        return if (PointContainer.isTempId(id)) MapRegistry.instance().getMapItems().isTemp(id) else LayerRegistry.getInstance().getLayer(id) != null
    }

    /**
     * layerId defaults to the container's layer for trackId; without mapLayer the layer is fetched
     * with create set to true and must be non-null, or the !! throws. Afterwards the map items
     * mark the track as shown, it becomes current, and the map is redrawn.
     */
    fun updateTrackOnMap(instance: PointContainer = PointContainer.defaultInstance(), trackId: Long, layerId: Long = instance.getLayerId(trackId), mapLayer: ClusterOverlay? = null) {
        val track = instance.getTrack(trackId)
        val layer = mapLayer ?: instance.getLayer(layerId, true)!!
        layer.addItem(track)
        instance.getMapItems().update(trackId, layerId, true)
        TrackRegistry.setCurrent(track)
        MapContent.instance().invalidate()
    }

    fun removeTrackFromMap(track: ProfileRecord, updateView: Boolean) {
        // Passing null makes temp ids fall back to the default PointContainer.
        removeTrackFromMapLayer(null, track.id, null)
        if (updateView) {
            ViewRefresher.refresh()
        }
    }

    /**
     * Temp ids are removed from their container and layer. For other ids found by TrackFinder, an
     * editable track is replaced in the registry by its copy, otherwise it is dropped from finder
     * and registry; unknown ids change nothing but the map is still redrawn.
     */
    fun removeTrackFromMapLayer(instance: PointContainer?, trackId: Long, mapLayer: ClusterOverlay? = null) {
        if (PointContainer.isTempId(trackId)) {
            val vi = instance ?: PointContainer.defaultInstance()
            removeTrack(vi, trackId, vi.getLayerId(trackId), mapLayer)
        } else {
            val oldTrack = TrackFinder.find(trackId)
            if (oldTrack != null) {
                if (TrackHelper.isEditable(oldTrack)) {
                    TrackRegistry.replace(oldTrack.copy2()!!, oldTrack.id)
                } else {
                    TrackFinder.remove(trackId)
                    TrackRegistry.removeTrack(trackId, false)
                }
            }
        }
        MapContent.instance().invalidate()
    }

    /**
     * Detaches the segment and drops the registry entry before removing the item from its layer,
     * if one exists (looked up without creating), and marking it hidden in the map items.
     */
    fun removeTrack(instance: PointContainer, trackId: Long, layerId: Long, mapLayer: ClusterOverlay?) {
        SegmentHelper.detach(trackId)
        TrackRegistry.removeTrack(trackId, false)

        val layer = mapLayer ?: instance.getLayer(layerId, false)
        if (layer != null) {
            layer.removeItem(trackId)
        }

        instance.getMapItems().update(trackId, layerId, false)
    }

    /**
     * The previous placeholder is cleared first; the new track gets icon style 51, a loading title
     * and a search marker, and is remembered as createdTrack without being put on the map here.
     */
    fun createPointTrack(point: Location2, atMapCenter: Boolean): ProfileRecord {
        resetTempTrack(createdTrack)

        val track = ProfileRecord()
        CoursePointUtils.setIcon(track as RecordBase, 51)
        val name = ResourceHelper.getString(
                if (!atMapCenter)
                    R.string.loading
                else
                    R.string.loading_map_center
        )
        track.setName(name)
        TrackHelper.setPoint(track,
                Location2(point), true, true)
        track.setImage(GeoDataStyleFactory.getMarker("icon_search_on_map.png"))
        createdTrack = track
        tempTrackId = track.id

        return track
    }

    fun isTempTrack(track: ProfileRecord?): Boolean {
        // A null track is never the placeholder; while none exists tempTrackId is 0, so a track
        // with id 0 also matches.
        return track != null && (track.id == tempTrackId || track == createdTrack)
    }

    fun getCreatedTrack(): ProfileRecord? {
        return createdTrack
    }

    /**
     * Acts only when track is the current placeholder; it is removed from the map and view unless
     * SegmentHelper reports it as temp, and both fields are cleared either way.
     */
    fun resetTempTrack(track: ProfileRecord?) {
        if (isTempTrack(track)) {
            if (!SegmentHelper.isTemp(createdTrack)) {
                removeTrackFromMap(createdTrack!!, true)
            }
            tempTrackId = 0L
            createdTrack = null
        }
    }



    /**
     * ThreadMode.ASYNC makes EventBus run this on a background thread, separate from the posting
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(em: ActivityEvents.EventMessage) {
        var selectedMapItem: ProfileRecord? = null
        var newLocItem: ProfileRecord?
        var mapItem: ProfileRecord?
        when (em.getType()) {
            // A parse failure is printed and leaves newLocItem null, so the reply carries
            // tempTrack unchanged, or result 0 when tempTrack is null.
            11002 -> {
                val log = LogCategory.default
                if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(log, null), "onEvent($em), received 'REQUEST_POINT_LOAD_FULL_NEW' result")
                }

                selectedMapItem = tempTrack
                // Anything other than result -1 with an intent skips the merge and replies with
                // tempTrack as it is.
                if (em.getResultCode() == -1 && em.getIntent() != null) {
                    newLocItem = null
                    mapItem = tempTrack
                    try {
                        newLocItem = PointIntents.reader.parse(AppGlobals.getApplication(), em.getIntent()!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (mapItem != null && newLocItem != null) {
                        // The parsed point receives the held track's values, location and time,
                        // with segments added.
                        mergeTrack(newLocItem, mapItem, true, true)
                        val overwrite = em.getIntent()!!.getBooleanExtra("INTENT_EXTRA_POINT_OVERWRITE", false)
                        if (overwrite) {
                            newLocItem.setType(21)
                        }
                        // The held track's icon carries over unless it is the default 48.
                        if (CoursePointUtils.getIcon(mapItem as RecordBase) != 48.toByte()) {
                            CoursePointUtils.setIcon(newLocItem as RecordBase, CoursePointUtils.getIcon(mapItem as RecordBase))
                        }

                        // This branch dispatches only when a result is awaited and the overwrite
                        // extra is set; the 11003 branch dispatches whenever a result is awaited.
                        if (waitingForResult && overwrite) {
                            ActionDispatcher.dispatch(AppGlobals.getContext(), newLocItem, null, true)
                        }

                        selectedMapItem = newLocItem
                    }
                }

                returnFullPoint(selectedMapItem)
            }

            // Same flow as 11002, but the point arrives as a Point parcelable under "EXTRA_POINT"
            // and the overwrite flag under "EXTRA_POINT_OVERWRITE".
            11003 -> {
                selectedMapItem = tempTrack
                if (em.getResultCode() == -1 && em.getIntent() != null) {
                    mapItem = tempTrack
                    val pointExtra = em.getIntent()!!.getParcelableExtra<Point>("EXTRA_POINT")
                    if (mapItem != null && pointExtra != null) {
                        newLocItem = PointConverter.convert(pointExtra)
                        mergeTrack(newLocItem, mapItem, true, true)
                        if (em.getIntent()!!.getBooleanExtra("EXTRA_POINT_OVERWRITE", false)) {
                            newLocItem.setType(21)
                        }
                        if (CoursePointUtils.getIcon(mapItem as RecordBase) != 48.toByte()) {
                            CoursePointUtils.setIcon(newLocItem as RecordBase, CoursePointUtils.getIcon(mapItem as RecordBase))
                        }
                        if (waitingForResult) {
                            ActionDispatcher.dispatch(AppGlobals.getContext(), newLocItem, null, true)
                        }
                        selectedMapItem = newLocItem
                    }
                }
                returnFullPoint(selectedMapItem)
            }
        }
    }

    /**
     * Keeps createTrack's defaults, so altitude and bearing are both updated.
     */
    fun createPointTrackWithDefaults(style: Byte, name: String, point: Location2): ProfileRecord {
        return createTrack(style, name, point)
    }

    fun updateTrackOnMapWithDefaults(instance: PointContainer, trackId: Long, layerId: Long) {
        // A null layer makes updateTrackOnMap look it up, creating it if needed.
        updateTrackOnMap(instance, trackId, layerId, null)
    }

    fun removeTrackFromMapLayerWithDefaults(instance: PointContainer?, trackId: Long) {
        // A null layer makes removeTrack look it up by the track's layer id.
        removeTrackFromMapLayer(instance, trackId, null)
    }
}
