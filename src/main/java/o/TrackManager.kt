package o

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import kotlin.math.abs
import app.Logger4

/**
 * Handling of tracks in generic manner
 */
object TrackManager {

    /*
     * interface for returning track
     */
    interface TrackCallback {
        /**
         * Called at most once per request, and only when the track is already on the map or was
         * loaded.
         */
        fun onTrack(track: Track2)
        /**
         * Called when the track is neither on the map nor loadable from the database, or when an
         * asynchronous load has no host activity.
         */
        fun onNoTrack()
    }

    /**
     * Selection of tracks.
     */
    enum class TrackSelection {
        TRACK_WITH_NAVIGATION,
        ALL_TRACKS
    }

    /**
     * Get track content from on-map item or from DB, based on `id`.
     * @param id id of track to load
     * @return track or `null` if not found
     */
    fun getTrack(id: Long): Track2? {
        // A track already on the map wins over the database copy, so unsaved in-memory changes are
        // returned. Tracks that are not full database tracks and not on the map give null.
        return AppContext3.itemManager.getMapView(id)?.track ?: getTrackFullDb(id)
    }

    /**
     * Get track content from on-map item or from DB, based on `id`
     * with defined `mode` of execution.
     * @param id id of track to load
     * @param mode requested [ExecutionMode]
     * @param callback track callback
     */
    fun getTrack(id: Long, mode: ExecutionMode, callback: TrackCallback) {
        getTrack(ActivityHolder.current(), id, mode, callback)
    }

    /**
     * Get track content from on-map item or from DB, based on `id`
     * with defined `mode` of execution.
     * @param hostActivity current activity for showing dialog
     * @param id id of track to load
     * @param mode requested [ExecutionMode]
     * @param callback track callback
     */
    fun getTrack(hostActivity: HostActivity?, id: Long, mode: ExecutionMode,
            callback: TrackCallback) {
        // track already visible on map
        val mapView = AppContext3.itemManager.getMapView(id)
        // A visible track is returned at once in every mode, without a worker task or dialog.
        if (mapView != null) {
            callback.onTrack(mapView.track)
            return
        }
        // SYNC loads on the calling thread, so the caller must accept database access there.
        if (mode == ExecutionMode.SYNC) {
            val track = getTrackFullDb(id)
            if (track != null) {
                callback.onTrack(track)
                return
            }
            callback.onNoTrack()
            return
        }

        // preferably load in separated worker task
        if (hostActivity == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(logger, null),
                        "getTrack(null, " + id + ", " + mode + ", " + callback + "), " +
                        "invalid content!")
            }
            callback.onNoTrack()
            return
        }

        // load with worker task
        val task = object : WorkerTask() {
            // Written by execute and read by onFinished, so the result passes from the worker to
            // the completion callback.
            private var track: Track2? = null

            override fun getTitle(): CharSequence {
                return Strings.get(R.string.loading)
            }

            override fun execute(taskRunner: TaskRunner) {
                track = getTrackFullDb(id)
            }

            override fun onFinished() {
                val t = track
                if (t != null) {
                    callback.onTrack(t)
                } else {
                    callback.onNoTrack()
                }
            }
        }
        // If the mode is neither of these, the task is never started and the callback is never
        // called.
        if (mode == ExecutionMode.ASYNC) {
            // just start task
            TaskRunner(task, null).start()
        } else if (mode == ExecutionMode.ASYNC_WITH_DIALOG) {
            // show dialog
            val td = TaskDialog()
            td.setTask(task)
            hostActivity.showDialog(td, "DIALOG_TAG_WORKER_DIALOG")
        }
    }

    /**
     * Load whole track content.
     * @param id id of track to load
     * @return loaded track or `null`
     */
    fun getTrackFullDb(id: Long): Track2? {
        // Only kind 1 is loaded from the database. Any other kind returns null after a warning,
        // even if the id exists elsewhere.
        val kind = TrackStore.instance.kindOf(id)
        if (kind == 1) {
            return TrackLoader.load(TrackStore.instance.get(), id) as Track2?
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "getTrackFullDb($id), trying to get TEMP (or other) track, " +
                        "id:$id")
            }
        }
        return null
    }

    /**
     * Called for confirming delete of given track.
     * @param hostActivity current activity
     * @param track track to remove
     * @param finishMethod method callback when track is deleted
     */
    fun confirmDelete(hostActivity: HostActivity, track: Track2, finishMethod: Runnable?) {
        // ask if whole entry needs to be deleted with the whole content
        var checkBox: CheckBox? = null
        var customView: LinearLayout? = null
        // get number of total points
        var pointCount = track.getSnapshot()?.count ?: 0
        for (subTrack in track.getSubTracks()) {
            subTrack.getSnapshot()?.count?.let {
                pointCount += it
            }
        }
        // The "delete whole content" checkbox is offered only when there are points to delete.
        // Otherwise checkBox stays null and deleteWholeTrack below is false.
        if (pointCount > 0) {
            customView = FontResolver.createLayout(hostActivity as Context)!!
            checkBox = customView.findViewById<CheckBox>(R.id.check_box)
        }
        DialogInitDelete(hostActivity as Context, DialogInitDelete.Type.DELETE)
                .setMessage(track.name)
                .setCustomView(customView)
                .setListener { _, _, _ ->
                    // display progress
                    ProgressController.show(hostActivity) {
                        // check if we need to delete whole content
                        val deleteWholeTrack = checkBox?.isChecked == true

                        // start deleting action
                        deleteTrackWithDialog(track.id, TrackStore.instance.get(), true,
                                deleteWholeTrack, finishMethod)
                    }
                    // Returning true reports the click as handled.
                    true
                }.show()
    }

    /**
     * Entry point for removing specified track
     * @param trackId ID of track
     * @param withoutDialog if track should be deleted directly, without progress dialog
     * @param finishMethod runnable which is called on finished
     */
    fun deleteTrack(trackId: Long, withoutDialog: Boolean, finishMethod: Runnable?) {
        // Never deletes the whole content. Only confirmDelete can request that.
        deleteTrackWithDialog(trackId, TrackStore.instance.get(), withoutDialog, false, finishMethod)
    }

    /**
     * Entry method for removing track, directly or in worker task with dialog.
     *
     * @param trackId ID of track
     * @param cDao instance of [TrackStore] to be used
     * @param withoutDialog if track should be deleted directly, without progress dialog
     * @param deleteAll if method should also delete track object
     * @param finishMethod runnable which is called on finished
     */
    private fun deleteTrackWithDialog(trackId: Long, cDao: TrackStore,
            withoutDialog: Boolean, deleteAll: Boolean,
            finishMethod: Runnable?) {
        // The direct path runs on the calling thread and calls finishMethod right after deleting.
        if (withoutDialog) {
            // call child without dialog
            deleteTrackNow(trackId, deleteAll, cDao)
            if (finishMethod != null) {
                finishMethod.run()
            }
            return
        }
        val ac = ActivityHolder.current()
        // Without a current activity the task dialog cannot be shown, so nothing is deleted and
        // finishMethod is not called.
        if (ac == null) {
            ContactDialogs.onNoHost()
        } else {
            val task = object : WorkerTask() {
                override fun onFinished() {
                    finishMethod?.run()
                }

                override fun execute(taskRunner: TaskRunner) {
                    deleteTrackNow(trackId, deleteAll, cDao)
                }
            }
            val td = TaskDialog()
            td.setTask(task)
            ac.showDialog(td, "DIALOG_TAG_DELETE_TRACK")
        }
    }

    /**
     * Removes track with given trackID from database and all maps.
     *
     * @param trackId ID of track
     * @param deleteAll If garbage content of track should be removed.
     * @param cDao currently used [TrackStore]
     */
    private fun deleteTrackNow(trackId: Long, deleteAll: Boolean, cDao: TrackStore) {
        // remove from map
        removeFromMap(trackId)
        if (TrackStore.instance.kindOf(trackId) == 1) {
            // remove track within DB
            if (deleteAll) {
                // load whole content of track to delete
                val t = getTrackFullDb(trackId)
                if (t != null) {
                    // remove content of sub-tracks
                    for (subT in t.getSubTracks()) {
                        ItemHelper.removeTrack(subT.getSnapshot(), true)
                    }
                    ItemHelper.removeTrack(t.getSnapshot(), true)
                } else {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null),
                                "deleteTrackSync($trackId, true, $cDao), unable to load full track")
                    }
                }
            }

            // delete track from database
            cDao.delete(trackId)
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "deleteTrack($trackId, $cDao), " +
                        "trying to delete TEMP track, id: $trackId")
            }
        }
    }

    /**
     * Get name of given track, used for its map item.
     *
     * @param trackId id of track
     * @return name of given track
     */
    fun getTrackName(trackId: Long): String {
        // Database tracks take their name from the store. Other tracks use their map item's name,
        // or "track_<id>" when they are not on the map.
        return if (TrackStore.instance.kindOf(trackId) == 1) {
            TrackStore.instance.name(trackId)
        } else {
            // temporary track which is already visible on map
            val mv = AppContext3.itemManager.getMapView(trackId)
            if (mv == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "getTrackMapItemName($trackId), " +
                            "trying to delete TEMP track that is not on map, id: $trackId")
                }
                "track_$trackId"
            } else {
                mv.itemName
            }
        }
    }

    /*
     * REMOVE FROM MAP
     */

    /**
     * Entry point for removing specified item from visibility on map.
     *
     * @param trackId ID of track
     * @param rotation rotation type of the item
     * @param redraw redraw map after removing item
     */
    fun removeFromMap(trackId: Long, rotation: ItemRotation = ItemRotation.BASIC, redraw: Boolean = true) {
        // invalidate cached content of track
        TrackCache.invalidate(trackId, rotation)

        // remove track from map
        if (TrackStore.instance.kindOf(trackId) == 1) {
            // we have DB item
            val cDao = TrackStore.instance.get()
            val map_id = cDao.getMapId(trackId)
            // Marks the track as hidden in the stored map state before its item is removed.
            cDao.mapState.setOnMap(trackId, map_id, false)

            // you remove also values from map
            AppContext3.itemManager.removeItem(getTrackName(trackId))
        } else {
            // temporary track record
            AppContext3.itemManager.removeMapView(trackId)
        }

        // ask for redraw of map content
        if (redraw) {
            // A posted, delayed redraw lets several removals in a row share one refresh.
            // loadTrackToMap passes redraw = false because adding refreshes by itself.
            Handler250.post(250L, TrackManagerRefreshAction)
        }
    }

    /*
     * UPDATE REFRESH
     */

    /**
     * Refresh style of track visible on map. This method should be called
     * whenever something is changed in [Track2].
     *
     * @param track track to update
     */
    fun refreshTrackStyle(track: Track2) {
        // update item
        val mView = AppContext3.itemManager.getMapView(track.id)
        if (mView == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "refreshTrackStyle($track), map item not found")
            }
            return
        }

        // store changes in database
        if (isOnMap(track)) {
            // Saves the map item's track, which may differ from the passed instance.
            TrackStore.instance.get().update(mView.track)
        }

        // refresh style
        mView.refreshStyle()
    }

    /*
     * VISUAL SECTION
     */

    /**
     * Get bitmap of selected track.
     * @param trackId ID of track to resolve icon
     * @param iconRes preferred icon resource. It this value is set, icon resolution
     * is skipped.
     * @return bitmap representation of track
     */
    fun getTrackBitmap(trackId: Long, iconRes: Int): Bitmap? {
        // A non-zero iconRes skips lookup entirely; 0 means "resolve from the track".
        if (iconRes != 0) {
            val shortcut = IconStyles[iconRes]
            return IconRenderer.create(shortcut.source)
                    .bitmap
        }

        var bmp: Bitmap? = null
        if (isFullDb(trackId)) {
            val cDao = TrackStore.instance.get()
            // Database tracks use the icon of the key for their map id. A missing key passes a
            // null path.
            val key = cDao.getKey(cDao.getMapId(trackId))
            bmp = AttributeUtil.loadBitmap(key?.iconPath)
        } else {
            bmp = AttributeUtil.loadBitmap(AttributeUtil.placeholder)
        }
        return bmp
    }

    /*
     * ICON SECTION
     */

    // read track meta content from content
    private fun getTrackMeta(track: Track2): TrackMeta? {
        var jsonMeta = track.getExtra(19)
        // An empty extra is treated the same as a missing one.
        if (jsonMeta != null && StringUtils.isEmpty(jsonMeta)) {
            jsonMeta = null
        }
        if (jsonMeta != null) {
            // Unparsable meta gives null, so the track gets no icon.
            JsonParser.parse(jsonMeta)?.let { av ->
                TrackMeta().also {
                    it.load(av)
                    return it
                }
            }
        }
        return null
    }

    /**
     * Get resource for icon of provided track
     */
    fun getTrackIconRes(track: Track2): Int {
        getTrackMeta(track)?.let {
            if (it.styleId != null) {
                // Any style id, whatever its value, gives the same drawable.
                return R.drawable.var_logo_rother
            }
        }
        return 0
    }

    /**
     * Add track icon to ImageView for selected track, if track has defined style
     */
    fun setTrackIcon(track: Track2, v: ImageView) {
        // check if resource should be visible
        val res = getTrackIconRes(track)
        // Hidden when there is no style, so a recycled view does not keep an earlier track's icon.
        if (res == 0) {
            ViewVisibility.hide(v)
        } else {
            ViewVisibility.show(v)
            v.setImageResource(res)
            getTrackMeta(track)?.let {
                if (it.styleId != null) {
                    v.setOnClickListener { onContactClick(it) }
                }
            }
        }
    }

    /**
     * On icon click open contact dialog
     */
    private fun onContactClick(v: View) {
        ContactDialogs.show("Summit Guides Publishing")
    }

    /**
     * Check if track with specified [trackId] is full DB track.
     *
     * @param trackId id of track in question
     * @return true if specified ID represents full DB track
     */
    fun isFullDb(trackId: Long): Boolean {
        return TrackStore.instance.kindOf(trackId) == 1
    }

    /**
     * Check if track with [trackId] is already on map.
     *
     * @param trackId id of track
     * @return result
     */
    fun isOnMap(trackId: Long): Boolean {
        if (isFullDb(trackId)) {
            val mapName = getTrackName(trackId)
            return AppContext3.itemManager.hasItem(mapName)
        }

        return AppContext3.itemManager.getMapView(trackId) != null
    }

    /**
     * Check if provided track is full DB track.
     *
     * @param track track to check
     * @return result
     */
    fun isOnMap(track: Track2): Boolean {
        // This overload checks only whether the track is a full database track, not whether it is
        // visible. processTrack, reloadTrack and refreshTrackStyle rely on this.
        return isFullDb(track.id)
    }

    /*
     * MODIFICATION SECTION
     */

    /**
     * Update of provided track. This method optionally processes
     * the track and refresh content on map.
     * @param track item to save
     * @param process flag which indicates that track should be processed by [processTrack]
     * @param updateMeta forwarded to [processTrack]
     * @param updateSubTracks forwarded to [processTrack]
     */
    fun updateTrack(track: Track2, process: Boolean = false, updateMeta: Boolean = false, updateSubTracks: Boolean = false) {
        // process track, if requested
        if (process) {
            processTrack(track, updateMeta, updateSubTracks)
        }

        // update on map
        val mv = AppContext3.itemManager.getMapView(track)
        if (mv != null) {
            // Only a track shown on the map is reloaded. Tracks that are not shown are still
            // processed and measured.
            mv.reload(true)
        }

        // reset measure state
        MeasureState.get().refresh()
    }

    /**
     * Synchronize [track] content.
     * @param track track to save
     */
    fun syncTrack(track: Track2) {
        TrackSync(track, TrackManagerRequestAction)
    }

    /**
     * Maximum limit of tracks, that can be visible on map.
     */
    fun getTrackLimit(): Int {
        // Checked in order: offline use gives 2, a non-zero display mode gives 3, then a tablet
        // gets 5 and a phone 10.
        if (AppHolder.prefs.useOffline.value) {
            return 2
        }

        if (AppHolder.prefs.displayMode.value != 0) {
            return 3
        }

        return if (DeviceInfo.isTablet) {
            5
        } else 10
    }

    /**
     * Sort provided track, synchronize it and update it in database.
     * @param track track to process
     * @param updateMeta flag which indicates that meta data of track should be updated
     * @param updateSubTracks flag which indicates that all sub-tracks should be updated
     */
    fun processTrack(track: Track2, updateMeta: Boolean, updateSubTracks: Boolean) {
        // sortTrack runs between beforeUpdate and afterUpdate, so both see the track before and
        // after re-sorting.
        ReloadHelper.beforeUpdate(track)
        sortTrack(track)
        // Only database tracks get their meta, sub-tracks and parent link updated and change
        // listeners notified. Other tracks are only synced.
        if (isOnMap(track)) {
            syncTrack(track)
            if (updateMeta) {
                reloadTrack(track)
            }
            ReloadHelper.afterUpdate(track)
            if (updateSubTracks) {
                for (subTrack in track.getSubTracks()) {
                    SubTrackStore.get().update(subTrack, null, true, false)
                }
            }
            TrackStore.instance.get().updateParent(track.id, null, 0L, false)
            TrackStore.instance.get().notifyChanged(track.id)
            return
        }
        syncTrack(track)
        ReloadHelper.afterUpdate(track)
    }

    /**
     * Update meta data of [Track2] in database.
     * @param track track to update
     * @param recalculateStats flag which indicates that statistics need to be compared
     * with stored values first
     */
    fun reloadTrack(track: Track2, recalculateStats: Boolean = false) {
        if (!isOnMap(track)) {
            return
        }
        if (recalculateStats) {
            // load meta
            val meta = TrackStore.instance.get().loadTrack(track.id)
            if (meta == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "updateMetaIdDb(), track ${track.id} meta not found")
                }
                return
            }

            // update stats
            val delta = 1.0
            // Skips the write when distance, time and speed each differ by less than 1.0. For
            // example, a stored distance of 1000.0 against 1000.6 counts as unchanged.
            if (abs(track.stats.distance - meta.stats.distance) < delta
                    && abs(track.stats.time - meta.stats.time) < delta
                    && abs(track.stats.speed - meta.stats.speed) < delta) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "updateMetaIdDb(), no changes in statistics for track " + track.id)
                }
                return
            }
        }

        // update track
        TrackStore.instance.get().updateMetaId(track)
    }

    /**
     * Sort selected track and save it.
     * @param track track to process
     * @param tConverter optional converter info
     */
    fun sortTrack(track: Track2, tConverter: TrackConverter? = null) {
        // prepare temporary arrays
        val childTracks = ArrayList<Track>(track.getSubTracks())
        track.getSubTracks().clear()
        val vTracks = ArrayList<TrackPoint>(track.getPoints())
        track.getPoints().clear()

        // process
        sortTrack(track, childTracks, vTracks, tConverter)
    }

    /**
     * Sort single track according to provided points
     * @param track master track to sort
     * @param childTracks list of all child tracks that can be added to master track
     * @param points all normal points for track
     * @param tConverter optional converter info
     */
    fun sortTrack(track: Track2, childTracks: List<Track>,
            points: List<TrackPoint>, tConverter: TrackConverter?) {
        // initialization
        val validTracks = ArrayList<Track>()
        val invalidTracks = ArrayList<Track>()

        // before sorting, initialize tracks
        for (cTrack in childTracks) {
            // Reset first, so a stale index never survives when extra 100 is missing or no longer
            // matches.
            cTrack.setPointIndex(-1)

            // check point index
            val pointIndexStr = cTrack.getExtra(100)
            if (pointIndexStr != null) {
                val pointIndex = Numbers.parseInt(pointIndexStr)
                cTrack.setPointIndex(findPointIndex(cTrack, pointIndex, points))
            }

            // check validity
            if (TrackFilter.matches(cTrack, true)) {
                validTracks.add(cTrack)
            } else {
                invalidTracks.add(cTrack)
            }
        }

        // reset statistics and start sorting process
        track.setStats(TrackStats())
        val tb = TrackSync(track)
        val pSize = points.size
        var prev: TrackPoint? = null
        var distance = 0.0f
        var lastAdded: Track? = null
        for (i in 0 until pSize) {
            val point = points[i]

            // count distance
            prev?.let {
                // Sums the distance since the last attached sub-track. It is reset to 0 each time
                // a sub-track is attached.
                distance += GeoMath.distance(it, point).toFloat()
            }
            prev = point

            // test if this point belongs to some track
            var wasAdded = false
            var track_i = 0
            val tSize =  validTracks.size
            while (track_i < tSize) {
                val subTrack = validTracks[track_i]

                // check if point belongs to this track
                val trackPoint = subTrack.getPointIndex()
                val trPointI = (trackPoint as? Int) ?: -1
                // An index of 0 or below lets the sub-track attach at any point whose start
                // matches. A positive index ties it to that exact point.
                if (trPointI <= 0 || trPointI == i) {
                    // check if this track is valid for processing
                    if (TrackFilter.matches(subTrack, true)) {
                        // check if starting point of given track fits
                        val sPoint = subTrack.getStartPoint()
                        if (LocationInterpolator.matcher.matches(sPoint, point, true)) {
                            // add to output track
                            subTrack.setStartPoint(point)

                            // update previously added track
                            lastAdded?.let {
                                // The previously attached sub-track gets the distance from its
                                // start to this new start.
                                it.setExtra(101, distance.toString())
                                val iCount = IconNames.countOf(it)
                                val iLength = IconNames.lengthOf(it)
                                // Fills in whichever of count or length is missing. For example,
                                // distance 1000 with length 300 gives count 3 plus extra 104, and
                                // at least 1. Distance 1000 with count 4 gives length 250.
                                if (iLength > 0 && distance > 0f && iCount == 0) {
                                    var newCount = (distance / iLength).toInt() +
                                            Numbers.parseInt(it.getExtra(104))
                                    if (newCount <= 0) newCount = 1
                                    IconNames.setCount(it, newCount)
                                } else if (iLength == 0f && distance > 0f && iCount > 0) {
                                    IconNames.setLength(it, distance / iCount)
                                }
                            }

                            // update name
                            if (!Texts.hasText(subTrack.name)) {
                                subTrack.name = TrackNames.of(subTrack)
                            }

                            // reset traveled distance
                            validTracks.remove(subTrack)
                            // The last flag tells whether the sub-track was placed by its stored
                            // point index.
                            tb.add(subTrack, true, trPointI > 0)
                            lastAdded = subTrack
                            distance = 0f
                            wasAdded = true
                            break
                        }
                    }
                }

                // increment counting
                track_i++
            }

            // if point was not added to any track, add it as a single point instead
            if (!wasAdded) {
                // Each point is added to the main track or marks the start of a sub-track, never
                // both.
                tb.addPoint(point)
            }
        }

        // save last distances
        lastAdded?.setExtra(101, distance.toString())

        // add all tracks that are still not added back to original track
        for (subTrack in validTracks) {
            // Sub-tracks that never matched a point are still kept. Those passing the looser check
            // get status 110.
            if (TrackFilter.matches(subTrack, false)) {
                subTrack.setStatus(110)
            }
            tb.addTrack(subTrack, false)
        }
        for (subTrack in invalidTracks) {
            tb.addTrack(subTrack, false)
        }

        // apply track converter
        tConverter?.let { tc ->
            if (tc.isEnabled) {
                // remove last child if was filled previously
                TrackUtils.getPoint(track, track.pointCount - 1)?.let {
                    track.getSubTracks().remove(it)
                }

                // correct wrong indexing, if necessary
                if (!TrackFilter.isValid(track)) {
                    TrackFilter.normalize(track)
                }
            } else {
                // clear list
                track.getSubTracks().clear()
            }

            IconNames.apply(track, tc.mode)
        }

        // save track
        syncTrack(track)
    }

    /**
     * Check if point on given index matches start point of provided track.
     * @return index or -1 if it does not match
     */
    fun findPointIndex(track: Track, index: Int, points: List<TrackPoint>): Int {
        // Out-of-range indexes give -1. For example, index 5 with 5 points.
        if (index in 0 until points.size) {
            val point = points[index]
            if (LocationInterpolator.matcher.matches(point, track.getStartPoint(), false)) {
                return index
            }
        }
        return -1
    }

    /**
     * Load track with given ID to map.
     *
     * @param trackId id of track
     */
    fun touchTrack(trackId: Long) {
        loadTrackToMap(trackId)
    }

    /**
     * Sort provided track again and save it.
     *
     * @param track track to sort
     */
    fun resortTrack(track: Track2) {
        sortTrack(track)
    }

    /*
     * LAYERS SECTION
     */

    /**
     * Load track to map with given parameters.
     * @param trackId id of track
     * @param shouldZoom if map should zoom to given track
     * @param shouldUpdateMap redraw map after adding track
     */
    fun loadTrackToMap(trackId: Long, shouldZoom: Boolean = false, shouldUpdateMap: Boolean = true) {
        // load specified track, before its map item goes: a temporary track exists only there
        val tr = getTrack(trackId)

        // dispose last track
        removeFromMap(trackId, redraw = false)

        val mView = tr?.let {
            addTrackToMap(it, getTrackName(tr.id), shouldZoom, shouldUpdateMap)
        }
        // Logged both when the track cannot be loaded and when no map item results.
        if (mView == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "problem with loading track: $trackId")
            }
        }
    }

    /**
     * Add provided track to map.
     *
     * @param track track to show on map
     * @param layerName name of layer for track
     * @param shouldZoom if actual view should be zoomed to selected track
     * @param shouldUpdateMap redraw map after adding item
     */
    fun addTrackToMap(track: Track2, layerName: String = getTrackName(track.id), shouldZoom: Boolean = false,
                      shouldUpdateMap: Boolean = true): MapView2? {
        // create map view
        val mView: MapView2? = if (!isOnMap(track.id)) {
            // track is not on map
            MapView2(track, true).also {
                AppContext3.itemManager.addItem(layerName, it)

                // for DB tracks set map ID as visible
                if (ReloadHelper.isFullyLoaded(track)) {
                    val cDao = TrackStore.instance.get()
                    val mapId = cDao.getMapId(track.id)
                    cDao.mapState.setOnMap(track.id, mapId, true)

                    // set map key
                    val key = cDao.getKey(mapId)
                    it.setKey(key?.mapDescription ?: KeyBuilder.Key.default())
                }
            }
        } else {
            // track is on map, only update
            if (ReloadHelper.isFullyLoaded(track)) {
                AppContext3.itemManager.getItem(layerName)!! as MapView2
            } else {
                AppContext3.itemManager.getMapView(track.id)
            }
        }

        // zoom to item
        if (shouldZoom && mView != null) {
            // prepare runs before getBounds, so the bounds are available to zoom to.
            mView.prepare()
            val state = AppContext3.mapController.measureState
            state.zoomToBounds(mView.getBounds()!!, 10f)
        } else if (shouldUpdateMap) {
            // otherwise just update map
            AppContext3.mapController.refresh()
        }
        return mView
    }

    /**
     * Remove track with given ID from map.
     * @param trackId id of track
     */
    fun removeTrackFromMap(trackId: Long) {
        removeFromMap(trackId)
    }

    /**
     * Show provided track on map with default parameters.
     *
     * @param track track to show
     * @return map item of the track
     */
    fun addTrackToMapWithDefaults(track: Track2): MapView2? {
        return addTrackToMap(track)
    }
}
