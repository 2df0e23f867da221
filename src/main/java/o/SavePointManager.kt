/*
 * Builds a profile record from save options and hands it to a point updater. After the updater
 * reports success, it updates the parent track, notifies listeners, widgets and the event bus, and
 * tells the user. createSavePoint fills type, name, content, location and attachments in that
 * order. storePoint picks the folder and attaches the callback that runs onPointSaved.
 * manageWaypoint replaces a point's waypoint inside its track, keeping the old position when it
 * can, and saves the track.
 */
package o

import com.dradenia.locus.core.R
import app.Logger4

object SavePointManager {

    private val creators = RecordPointCreators.instance()
    /**
     * Folder-ID registry built on the shared creators, with -1L as its default value;
     * lastFolderIdRegistry hands out this same instance.
     */
    private val registry = StorageRegistry<Long>("KEY_L_EDIT_POINT_LAST_FOLDER_ID", -1L, creators)

    /**
     * Builds the record, then stores it. storePoint returns true on every path, so the created
     * record is returned here; the real save result reaches only the updater callback.
     */
    fun savePoint(point: ProfileRecord, saveCtx: SaveOptions, saveWpt: Boolean = false): ProfileRecord? {
        val created = createSavePoint(point, saveCtx)
        return if (!storePoint(created, saveCtx, saveWpt)) null else created
    }

    /**
     * Runs the same build pipeline as savePoint, but on a fresh empty record and without storing
     * it.
     */
    fun createPoint(saveCtx: SaveOptions): ProfileRecord {
        return createSavePoint(ProfileRecord(), saveCtx)
    }

    private fun createSavePoint(source: ProfileRecord, saveCtx: SaveOptions): ProfileRecord {
        // All later steps modify the record returned by prepareForEdit, never source itself.
        val point = source.prepareForEdit()

        // store matching properties from save options
        point.setType(saveCtx.type())
        val base = point as GeoDataBase
        CoursePointUtils.setName(base, saveCtx.name())
        if (saveCtx.hasLineColor()) {
            // The colour is written only when the options carry one; otherwise the record keeps
            // whatever value it already has.
            point.setParameter(31, saveCtx.lineColor())
        }

        // store content
        if (saveCtx.isPoint()) {
            // save as point
            point.setMarker(MarkerFactory.createMarker(MarkerRefs.forPoint(point)))
            point.setStyle(null)
        } else if (saveCtx.isLocation()) {
            // save location
            point.setParameter(33, saveCtx.content())
        } else if (saveCtx.isWaypoint()) {
            // save as waypoint
            ContentLinker.link(point, saveCtx.content(), false)
        } else {
            // Fallback when none of the three modes match: the content becomes the marker, the
            // style is cleared and the description is emptied.
            point.setMarker(MarkerFactory.createMarker(saveCtx.content()))
            point.setStyle(null)
            CoursePointUtils.setDescription(base, "")
        }

        // take over the last known location
        applyLastLocation(point, saveCtx)

        // process all attachments
        storeAttachments(point, saveCtx)
        return point
    }

    /**
     * Logs an error when called on the UI thread but still continues. Stored points and forced
     * waypoint updates go to the options' folder, and new points use folder -1L. The outcome is
     * delivered later through the callback.
     */
    private fun storePoint(point: ProfileRecord, saveCtx: SaveOptions, saveWpt: Boolean): Boolean {
        // check on UI thread
        if (DebugMode.isOnUiThread()) {
            // Created only so the log entry carries the caller's stack trace.
            val e = Exception()
            val logger = LogCategory.default
            // The priority is checked first so the message string is not built when error logging
            // is filtered out; the same pattern repeats below.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null),
                        "savePoint($point, $saveCtx, $saveWpt), " + "called on UI thread!")
            }
        }

        // prepare callback
        val savePointCallback = object : PointUpdater.Callback {

            override fun afterUpdateFinished(wasSaved: Boolean, pwi: ProfileRecord?) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "afterUpdateFinished($wasSaved, $pwi)")
                }
                // Follow-up work runs only on success; a failed update just logs a warning with
                // the point.
                if (wasSaved) {
                    onPointSaved(point)
                } else {
                    val warnLogger = LogCategory.default
                    if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(warnLogger, null),
                                "afterUpdateFinished(false, $point)")
                    }
                }
            }
        }

        // already stored or update requested?
        if (point.isStored() || saveWpt) {

            // update with known ID
            PointUpdater(AppContext.database(), saveCtx.folderId(), 1, savePointCallback)
                    .execute(point, saveCtx.content())
        } else {
            // save as new point
            PointUpdater(AppContext.database(), -1L, 1, savePointCallback)
                    .execute(point, saveCtx.content())
        }
        return true
    }

    /**
     * Copies the options' last location into the point. The time is refreshed only when the two
     * positions differ by more than 0.01 per PointUtils.distance. In that case a valid waypoint
     * also gets its location updated. For example, a distance of 0 keeps the old time, but the
     * location is still copied.
     */
    private fun applyLastLocation(point: ProfileRecord, saveCtx: SaveOptions) {
        // location changed -> refresh time of the last location
        val lastPointData = saveCtx.lastLocation()
        val newPointData = point.location()
        if (PointUtils.distance(newPointData, lastPointData) > 0.01) {
            lastPointData.setTime(System.currentTimeMillis())
            if (point.isValidWaypoint()) {
                WaypointManager.updateLocation(point, newPointData)
            }
        }
        // Runs in every case, so the point always ends up with lastPointData's values.
        point.location().set(lastPointData)
    }

    /**
     * Called from the updater callback, and only after a successful save.
     */
    private fun onPointSaved(point: ProfileRecord) {
        // update waypoint in parent track
        val base = point as GeoDataBase
        // Only a parent of type TrackRecord gets its waypoint updated; a failed update is logged
        // and the remaining steps still run.
        if (base.getRef() is TrackRecord) {
            val catalog = base.getRef()
            if (!TrackWaypoints.updateWaypoint(catalog!! as TrackRecord, point)) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "saveValidState(), problem with update of track waypoint")
                }
            }
        }

        // notify about changed point
        PointDatabase.notifyChanged(point)

        // update all point related listeners
        PointListeners.notifyListeners()
        PointWidgets.refreshWidgets(AppHolder.context(), point)

        // send event about saving of new point
        AppEvents.bus().post(PointEvents.Saved(point))

        // waypoint of a track
        if (point.isTrackWaypoint()) {

            // update waypoint in its parent
            val parent = base.getRef()
            // Track waypoints are merged into their parent and return here, so no saved message or
            // map centering happens for them.
            manageWaypoint(point, parent!! as ProfileRecord)
            return
        }

        // show new/updated point
        if (point.isStored()) {
            // get acknowledge to user
            Notifications.Notice.showMessage(R.string.point_was_saved)

            // move center if activity is not resumed
            if (!AppContext.mainActivity().state().isResumed()) {
                // The map is recentered only while the main activity is not resumed. Unstored
                // points get an HTML warning notice instead.
                AppContext.mainActivity().mapView().centerOn(point.location())
            }

        } else {
            // point was not stored
            var msg = Texts.resource(R.string.point_was_saved)
            msg += "<br /><br /><b>" + Texts.resource(R.string.warning) +
                    ":</b> " + Texts.resource(R.string.point_not_stored_in_db)
            val notice = Notifications.Notice.Builder(Notifications.Notice.Layout.TOP_BG_COLOR,
                    Notifications.Notice.Size.MEDIUM)
            notice.setText(HtmlText.textOf(msg))
            notice.setIcon(R.drawable.ic_warning)
            notice.show()
        }
    }

    /**
     * Replaces the waypoint matching point.linkId() inside the track found through
     * waypoint.linkId(), then saves and returns that track. For an invalid waypoint it logs an
     * error and returns null without changing anything.
     */
    fun manageWaypoint(point: ProfileRecord, waypoint: ProfileRecord): ProfileRecord? {
        // check passed point
        if (!waypoint.isValidWaypoint()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(logger, null),
                        "cannot 'manageWaypoint' for empty or invalid waypoint")
            }
            return null
        }

        // Both flags keep these defaults when no matching waypoint exists, so the new waypoint is
        // appended and the point change is applied.
        var applyChange = true
        var removeRealPoint = false

        // check if exists appropriate waypoint to given point
        val track = TrackLookup.find(waypoint.linkId())
        val waypoints = track.details()!!.waypoints()
        var wptIndex = -1
        // The loop stops at the first waypoint whose ID equals the point's link ID.
        for (i in waypoints.indices) {
            val wptId = WaypointManager.waypointId(track, waypoints[i])
            if (wptId == point.linkId()) {
                // The index is remembered so the replacement can take the same slot, and
                // applyChange then follows the result of the removal.
                wptIndex = i

                // check if old point should be removed
                removeRealPoint = RealPointHelper.shouldRemove(point)

                // remove old point
                applyChange = WaypointManager.removeWaypoint(track, point.linkId())
                break
            }
        }

        // get new waypoint to add
        val wptAdd = WaypointManager.createWaypoint(point, WaypointMode.EDIT)
        // The size is read again after the removal. For example, removing index 2 of 3 leaves size
        // 2, so the new waypoint is moved to the end, which is the same slot.
        if (wptIndex >= 0 && wptIndex < track.details()!!.waypoints().size) {
            WaypointHelper.insert(track, wptAdd, wptIndex, -1)
        } else {
            WaypointHelper.moveToEnd(track, wptAdd)
        }
        // The link ID and parent are reset to the new waypoint so later lookups find it rather
        // than the removed one.
        point.setLinkId(WaypointManager.waypointId(track, wptAdd))
        point.setParent(track)

        // Point changes are applied only if no old waypoint was found or removing it succeeded.
        if (applyChange) {
            WaypointManager.applyItem(point)
            if (removeRealPoint) {
                RealPointHelper.applyFlag(point, null, true)
            }
        }

        // store track
        PointDatabase.save(track, true)

        return track
    }

    /**
     * Copies extra parameters, file attachments and contact entries from the options. Each copied
     * category is cleared first, so the options replace the existing items instead of adding to
     * them.
     */
    private fun storeAttachments(wpt: ProfileRecord, saveCtx: SaveOptions) {
        // copy extra parameters
        if (saveCtx.hasExtraParams()) {
            wpt.setParameter(50, saveCtx.attachmentInfo().getParam(50))
            wpt.setParameter(51, saveCtx.attachmentInfo().getParam(51))
            wpt.setParameter(52, saveCtx.attachmentInfo().getParam(52))
            wpt.setParameter(54, saveCtx.attachmentInfo().getParam(54))
            wpt.setParameter(53, saveCtx.attachmentInfo().getParam(53))
        }

        // copy attachments
        if (saveCtx.hasAttachments()) {
            // ensure presence of attachment structure
            if (wpt.attachments() == null) {
                // Needed because addAttachmentCategory dereferences the holder with !!.
                wpt.setAttachments(AttachmentCategoryHolder())
            }
            addAttachmentCategory(wpt, saveCtx, AttachmentCategoryHolder.Category.PHOTO)
            addAttachmentCategory(wpt, saveCtx, AttachmentCategoryHolder.Category.AUDIO)
            addAttachmentCategory(wpt, saveCtx, AttachmentCategoryHolder.Category.VIDEO)
            addAttachmentCategory(wpt, saveCtx, AttachmentCategoryHolder.Category.OTHER)
        }

        if (saveCtx.hasContacts()) {
            // When the record has no attachment holder, the clear is skipped, and the entries are
            // still added through CoursePointUtils.
            wpt.attachments()?.clear(AttachmentCategoryHolder.Category.EMAIL)
            for (data in saveCtx.attachmentInfo().items(AttachmentCategoryHolder.Category.EMAIL)) {
                CoursePointUtils.addEmail(wpt as GeoDataBase, data.label(), data.value())
            }
            wpt.attachments()?.clear(AttachmentCategoryHolder.Category.PHONE)
            for (data in saveCtx.attachmentInfo().items(AttachmentCategoryHolder.Category.PHONE)) {
                CoursePointUtils.addPhone(wpt as GeoDataBase, data.label(), data.value())
            }
            wpt.attachments()?.clear(AttachmentCategoryHolder.Category.URL)
            for (data in saveCtx.attachmentInfo().items(AttachmentCategoryHolder.Category.URL)) {
                CoursePointUtils.addUrl(wpt as GeoDataBase, data.label(), data.value())
            }
        }
    }

    private fun addAttachmentCategory(wpt: ProfileRecord, saveCtx: SaveOptions,
            catCode: AttachmentCategoryHolder.Category) {
        // Relies on the caller having created the holder; each item is added with its value before
        // its label.
        wpt.attachments()!!.clear(catCode)
        for (fi in saveCtx.attachmentInfo().items(catCode)) {
            wpt.attachments()!!.add(catCode, fi.value(), fi.label())
        }
    }

    /**
     * Internal [StorageRegistry] used for storing last used folder ID.
     */
    fun lastFolderIdRegistry(): StorageRegistry<Long> {
        return registry
    }
}
