/*
 * Turns taps and long taps on the map into actions. Short taps go through doSelection, which first
 * lets the map's selection manager claim the tap and then dispatches on the tapped element's type
 * to track screens, a popup menu or the element's own action. afterSelection resolves a list of
 * hit items into a single callback, either directly or through a chooser dialog. A long tap sets
 * the shared isActive flag, places a label and starts background reverse geocoding. The result is
 * written back to the tapped record only if isActive is still set when geocoding finishes, and a
 * short tap on empty map clears that flag.
 */
package app

import o.*
import com.dradenia.locus.maps.gui.MapItemsSelectedDialog
import o.ResourceUtils

import o.BaseActivity

import o.AppContext

import android.os.AsyncTask
import android.view.View
import com.dradenia.locus.core.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import org.greenrobot.eventbus.EventBus

/**
 * Stateless apart from isActive, so all tap handling shares one flag across calls and threads.
 */
object MapTapHandler {

    // Long tap active flag.
    @JvmStatic
    var isActive: Boolean = false
        private set

    /**
     * Execute selection based on amount of selected items: use the only item or display dialog
     * with all items, and finally call [callback].
     */
    fun afterSelection(
            position: Geometry2.Holder,
            items: MutableList<FeatureQuery.Item>,
            callback: MapItemsSelectedDialog.SelectionHandler) {
        // With zero items the callback gets null and with one item it gets that entry, so no
        // dialog appears; two or more items open the chooser dialog, which receives the callback.
        when (items.size) {
            0 -> {
                callback.onItemSelected(position, null)
            }
            1 -> {
                callback.onItemSelected(position, items[0].entry)
            }
            else -> {
                val activity = ActivityTracker.current()
                // Without a visible activity the dialog cannot be shown, so the callback still
                // fires with null and the caller is never left waiting.
                if (activity != null && activity.isActivityVisible()) {
                    MapItemsSelectedDialog().apply {
                        setData(position, items, callback)
                    }.show(activity as BaseActivity, "DIALOG_TAG_SELECTED_ITEMS")
                } else {
                    Logger4.w("afterSelectionEvent(), activity or it's state not valid:$activity")
                    callback.onItemSelected(position, null)
                }
            }
        }
    }

    /**
     * Process tap event on given point.
     */
    fun doSelection(map: MapScreenView?, position: Geometry2.Holder, item: Element?) {
        // The safe cast yields null for an activity that is not a BaseActivity, which is logged
        // and ends the tap like a missing activity.
        val activity = ActivityProvider.instance.currentActivity() as? BaseActivity
        if (activity == null || map == null) {
            val logConfig = LogCategory.default
            // The message is only formatted and written when the default category's minimum
            // priority is at or below WARN.
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                        "doSelection($map, $position, $item), activity or map screen are not correct")
            }
            return
        }

        // reset hightlight
        var actualItem = item

        // Try to select any known elements, such as map item
        if (actualItem == null) {
            map.resetHighlight()
            // the long tap's label is closed, so its pending address is no longer applied
            isActive = false
            // If the selection manager consumes the tap at these coordinates the method stops;
            // otherwise actualItem stays null, matches no branch below and nothing more happens.
            if (map.mapState().selection.selectAt(position.x, position.y)) {
                return
            }
        }

        // act based on found item
        when (actualItem) {
            is ProfileRecord -> handleTrack(activity, map, actualItem)
            is TrackRecord -> selectTrack(map, activity, actualItem, position)
            is RunnableItem -> actualItem.runAction()
        }
    }

    private fun handleTrack(
            activity: BaseActivity,
            map: MapScreenView,
            track: ProfileRecord) {

        // ahndle standard track record
        when {
            // No-go tracks open their dedicated screen using the object stored under the "nogo"
            // key, and custom tracks open in the track viewer; neither goes through map selection.
            TrackRules.isNoGo(track) -> TrackNavigator.openNoGo(
                    activity as AppActivity,
                    track.get("nogo") as NoGoInfo
            )
            TrackRules.isCustom(track) -> AppContext.trackViewer().open(activity as AppActivity, track)
            else -> {

                // handle ordinary track
                val selectManager = map.mapState().selection
                // A true result from select means the tap was consumed as a selection and nothing
                // is shown.
                if (selectManager.select(track)) {
                    // selected only
                }
                // otherwise display track
                else if ((!selectManager.isLocked && PrefsRegistry.instance.settings().mode() != 0) || !map.handleTap(track, track.startPoint())) {
                    AppContext.trackViewer().showTrack(activity as AppActivity, track)
                }
            }
        }
    }

    private fun selectTrack(
            map: MapScreenView, activity: BaseActivity, track: TrackRecord, position: Geometry2.Holder) {
        val error = AppContext.lockChecker().lastError()
        // A track counts as locked only when the lock checker's last error is a
        // TrackLockedException that refers to this track.
        val isTrackLocked = error is TrackLockedException && error.isLocked(track)

        val layer = AppContext.mapLayers().layerFor(track)
        // tmItem is the layer's last index, or -1 when no layer exists for the track; later code
        // treats a negative value as no index.
        val tmItem = layer?.lastIndex ?: run {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                        "selectTrack(), trackMapItem not found")
            }
            -1
        }

        // handle basic actions
        if (isTrackLocked) {
            // Locked tracks always get the menu, whatever the activity type.
            showTrackMenu(map, activity, track, position, tmItem)
            return
        }

        // handle track action
        when (activity) {
            is MapActivity -> selectTrackPoint(map, activity, track, tmItem, position)
            else -> showTrackMenu(map, activity, track, position, tmItem)

        }

    }

    private fun selectTrackPoint(
            map: MapScreenView,
            activity: BaseActivity,
            track: TrackRecord,
            tmItem: Int,
            position: Geometry2.Holder) {

        // find predicted select point
        val pointFinder = map.mapState().pointFinder()
        // The predicted point is the fallback passed to handleTap when no valid track index
        // exists.
        val point = pointFinder.findPoint(position.x, position.y)

        // handle based on selected mode
        when (PrefsRegistry.instance.settings().mode()) {
            1 -> {
                AppContext.trackViewer().showTrackAt(activity, track)
            }
            else -> {
                // The map gets the indexed track point when tmItem is non-negative, else the
                // predicted point; the viewer opens only when the map does not handle the tap.
                if (!map.handleTap(track, if (tmItem >= 0) {
                            track.pointAt(tmItem)
                        } else {
                            point
                        })) {
                    AppContext.trackViewer().showTrackAt(activity, track)
                }
            }
        }

    }

    private fun showTrackMenu(
            map: MapScreenView,
            activity: BaseActivity,
            trackRecord: TrackRecord,
            position: Geometry2.Holder,
            tmItem: Int) {

        // create general menu
        addScreenOffset(map, position)
        // addScreenOffset has already changed the caller's position holder in place, so these
        // coordinates are screen-absolute and the caller sees the shifted values too.
        val cMenu = ActionPopup(ActivityTracker.current(), position.x.toInt(), position.y.toInt())
        cMenu.addItem(1356L, R.string.info, R.drawable.ic_info) {
            AppContext.trackViewer().showTrackAt(activity, trackRecord)
            true
        }

        // add extra "info" item
        if (tmItem >= 0) {
            // A non-negative tmItem is taken to guarantee a result here; a null would throw.
            val av = TrackIndexer.trackAt(trackRecord, tmItem)!!
            cMenu.addItem(1349L, av.name(), R.drawable.ic_info) {
                AppContext.trackViewer().showTrack(activity as AppActivity, av)
                true
            }
        }

        // add standard items and open
        val appActivity = activity as AppActivity
        MenuItems.addStandardItems(trackRecord, appActivity, cMenu)
        // Extra items are added only when the feature check for the track's media item is not
        // enabled.
        if (!FeatureChecks.isEnabled(trackRecord.mediaItem())) {
            MenuItems.addExtraItems(trackRecord, appActivity, cMenu, null)
        }
        cMenu.show()
    }

    fun showMenu(
            activity: AppActivity, anchor: View, track: TrackRecord) {
        // Unlike showTrackMenu, this popup is anchored to a view, and the related track is looked
        // up with findTrack instead of an index; its item appears only when a match is found.
        val cMenu = ActionPopup(ActivityTracker.current(), anchor)
        cMenu.addItem(1356L, R.string.info, R.drawable.ic_info) {
            AppContext.trackViewer().showTrackAt(activity, track)
            true
        }

        // add extra "info" item
        TrackIndexer.findTrack(track)?.let { av ->
            cMenu.addItem(1349L, av.name(), R.drawable.ic_info) {
                AppContext.trackViewer().showTrack(activity, av)
                true
            }
        }

        // add standard items and open
        MenuItems.addStandardItems(track, activity, cMenu)
        if (!FeatureChecks.isEnabled(track.mediaItem())) {
            MenuItems.addExtraItems(track, activity, cMenu, null)
        }
        cMenu.show()
    }

    /**
     * Start long tap event.
     */
    fun onMapTapLong(map: MapScreenView, point: Location2, nearest: Boolean) {

        // The record is built before the flag is set, so the geocode task and the label both use
        // this same instance.
        val pRec = TrackBuilder.instance.build(point, nearest)

        // set active mode
        isActive = true
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                    "onMapTapLong($map, $point, $nearest)")
        }
        // The thread pool executor lets several long-tap lookups run at the same time instead of
        // queueing on the serial default.
        GeocodeTask(point, map, pRec).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // add an item on the map
        if (!map.mapState().selection.isSelected(pRec)) {
            // A label is added only when the record is not already selected on the map.
            map.labelLayer().add(CachePopupItem(pRec), point)
        }
    }

    /**
     * AsyncTask which performs reverse geocoding of the tapped point.
     */
    private class GeocodeTask(private val point: Location2, private val map: MapScreenView, private val track: ProfileRecord) : AsyncTask<Void, Void, Void>() {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders these, so the main
         * thread sees the value.
         */
        private var resultTrack: ProfileRecord? = null

        override fun doInBackground(vararg params: Void?): Void? {
            val res = GeocoderManager.getAddress(point.latitude(), point.longitude())
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null),
                        "doInBackground(), res: $res")
            }
            when (res) {
                is GeocodeResult.Success -> {
                    // Only the first element of the success value is used.
                    resultTrack = res.value[0]
                    // The map item is updated later in onPostExecute; any other result leaves
                    // resultTrack null, so the unknown-address name is used.
                }
                else -> {}
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            postExecute()
        }

        /**
         * Post back loaded info to map item.
         */
        private fun postExecute() {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null),
                        "postExecute(), handler: " + map.handler + ", active: " + isActive)
            }
            // The update and event are skipped when the map has no handler or the long tap was
            // cancelled, so the name stays as built.
            if (map.handler != null && isActive) {
                resultTrack?.let {
                    track.setName(it.name())
                    // Missing fields become empty strings, so fields 50 to 54 are overwritten on
                    // every successful update.
                    track.setField(50, it.field(50) ?: "")
                    track.setField(51, it.field(51) ?: "")
                    track.setField(52, it.field(52) ?: "")
                    track.setField(53, it.field(53) ?: "")
                    track.setField(54, it.field(54) ?: "")
                } ?: run {
                    // Reached on any non-success result; only the name is set, and the fields keep
                    // their values.
                    track.setName(ResourceUtils.getString(R.string.unknown_address))
                }
                // The same record instance is posted, so subscribers see the updated name and
                // fields.
                EventBus.getDefault().post(
                    ActionEvents.PointUpdated(
                        track
                    )
                )
            }
        }

    }

    private fun addScreenOffset(map: MapScreenView, position: Geometry2.Holder) {
        val arr = IntArray(2)
        // Fills arr with the view's on-screen x and y; adding them converts view coordinates to
        // screen ones. Example: view at (0, 120) and tap at (50, 40) gives (50, 160).
        map.getLocationOnScreen(arr)
        position.x += arr[0].toFloat()
        position.y += arr[1].toFloat()
    }

}
