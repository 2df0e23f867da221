/*
 * Shows the waypoints of the host screen's track as a searchable list, or an empty-state panel
 * when the track has none, and offers a floating menu to add a new waypoint or copy or move an
 * existing one into the track. reloadWaypoints rebuilds everything from act.track on each call; it
 * runs on resume, on refresh, after a delete and after every addition. Picker results for copy and
 * move come back through onActivityResult3, while add and edit results arrive as EventBus
 * ActivityResultEvents, received only while the fragment is registered. Every addition goes
 * through addWaypointToTrack, which changes the track and then reloads.
 */
package com.dradenia.locus.gui.activities.track

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import o.ActivityProvider
import o.DataManager
import o.DatabaseQuery
import o.EmptyStateItem
import o.EventBusEvents
import o.FabHelper
import o.FloatingActionMenu
import o.LoadingSwitcher
import o.Lm4Converter
import o.Lm4Reader
import o.MenuAdapter
import o.MenuListBuilder
import o.PointParams
import o.PointPicker
import o.Preferences
import o.ServiceLocator
import o.SpinnerItem
import o.TrackChecks
import o.ResourceUtils
import o.Waypoint
import o.WaypointDialogs
import o.WaypointMapper
import o.setupList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

class TrackFragmentWaypoints : TrackScreen.BasicFragment() {

    // main loading switcher
    private lateinit var loadingSwitcher: LoadingSwitcher

    // reference to main container
    private lateinit var flContainer: FrameLayout

    override fun getLayoutId(): Int {
        return R.layout.view_loading_switcher_rv_fab
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        initViews(savedInstanceState)
    }

    override fun refresh() {
        refreshList()
    }

    /**
     * Registration here covers the first display; onPause8 unregisters, so onResume14 registers
     * again, checking first because EventBus throws when the same subscriber is registered twice.
     */
    override fun onCreate14(savedInstanceState: Bundle?) {
        super.onCreate14(savedInstanceState)

        // register for EventBus events
        EventBus.getDefault().register(this)
    }

    /**
     * The plain FAB and the floating action menu both live inside the container, so the container
     * is looked up before either of them.
     */
    fun initViews(savedInstanceState: Bundle?) {
        // loading switcher
        loadingSwitcher = LoadingSwitcher(view, R.id.frame_layout_container)

        // FAB
        flContainer = view.findViewById(R.id.frame_layout_container)
        val fab: View = flContainer.findViewById(R.id.fab)
        FabHelper.setupFab(fab)
        val fam: FloatingActionMenu = flContainer.findViewById(R.id.fam)
        setupFabMenu(fam)
        FabHelper.setupFabView(fam)
    }

    fun refreshList() {
        reloadWaypoints()
    }

    override fun onResume14() {
        super.onResume14()

        // register for EventBus events
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // refresh data in screen
        reloadWaypoints()
    }

    override fun onPause8() {
        super.onPause8()

        // unregister from EventBus events
        EventBus.getDefault().unregister(this)
    }

    /**
     * Drives the enabled state of the add menu and of the Delete popup item; editing from the
     * popup stays available on read-only tracks.
     */
    fun isTrackEditable(): Boolean {
        return !act.track.isReadOnly
    }

    /**
     * Rereads act.track each time, so the list reflects any change made through TrackChecks or the
     * delete dialog without extra bookkeeping.
     */
    private fun reloadWaypoints() {
        val wpts: List<Waypoint> = act.track.waypoints

        // check empty state
        if (wpts.isEmpty()) {
            // On an empty track the list is not built; the empty panel's own FAB gets the same
            // three-item menu, so waypoints can still be added.
            val item = EmptyStateItem(10600).apply {
                setImage(R.drawable.var_panel_info_empty_01)
                setTitle(ResourceUtils.getS(R.string.nothing_here_yet))
                setSubtitle(ResourceUtils.getSwithImage(R.string.tap_X_to_add_waypoints, R.drawable.ic_add))
            }
            loadingSwitcher.showEmptyState(item)

            // show main FAB
            setupFabMenu(loadingSwitcher.fab)
            loadingSwitcher.fab.isEnabled = isTrackEditable()
            return
        }

        // Each item carries its waypoint, so a click maps back to it also in a filtered list.
        val listItems = ArrayList<SpinnerItem>()
        // Item ids are the waypoint ids, and the subtitle text comes from WaypointMapper.
        for (i in wpts.indices) {
            val wpt = wpts[i]
            listItems.add(SpinnerItem(wpt.id()).apply {
                title = wpt.name()
                subtitle = WaypointMapper.describe(wpt)
                data = wpt
            })
        }

        val rvb = MenuListBuilder(act) {
            setupList(this, listItems, 2, true)
            prepare()
            finish()

            // set search button and click listeners
            setSearchEnabled(true)
            // A tap opens the waypoint's detail through the shared waypoint actions and does not
            // change the track here.
            setClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // open waypoint detail
                    val wpt = item.data as Waypoint
                    ServiceLocator.waypointActions().open(act, wpt)
                }
            })
            setMenuListener(object : MenuAdapter.ItemMenuListener {
                override fun onItemMenu(item: SpinnerItem, anchor: View) {
                    // show popup menu
                    val wpt = item.data as Waypoint
                    // Menu ids 1315 and 1330 are only local keys matched in the filter below.
                    PopupMenuEx(act, anchor).apply {
                        addItem(1315, R.string.edit, R.drawable.ic_edit)
                        addItem(1330, R.string.delete, R.drawable.ic_delete).apply {
                            isEnabled = isTrackEditable()
                        }
                        setFilter { (id) ->
                            when (id.toInt()) {
                                1315 -> {
                                    // The edit result does not come back through
                                    // onActivityResult3; it arrives as an ActivityResultEvent with
                                    // REQUEST_CODE_EDIT and is handled in onEvent.
                                    ServiceLocator.waypointActions().startAction(act, wpt, REQUEST_CODE_EDIT, "edit")
                                }

                                1330 -> {
                                    // The dialog calls back only through this listener, which
                                    // reloads so the deleted waypoint disappears from the list.
                                    WaypointDialogs.delete(ActivityProvider.currentActivity(), wpt, View.OnClickListener {
                                        reloadWaypoints()
                                    })
                                }
                            }

                            // Returning true for every id, including unknown ones, marks the
                            // selection as handled.
                            true
                        }
                        show()
                    }
                }

                // Consumes long clicks without doing anything.
                override fun onItemLongClick(item: SpinnerItem): Boolean {
                    return true
                }
            })
        }

        // update list
        rvb.attachTo(flContainer, R.id.recycler_view)

        // show list
        loadingSwitcher.showLoading()
    }

    /**
     * Called both for the menu inside the container and for the empty panel's FAB; ids 0, 1 and 2
     * are what the click listener below switches on.
     */
    private fun setupFabMenu(fab: FloatingActionMenu) {
        FabHelper.setupFabView(fab)
        fab.isEnabled = isTrackEditable()
        fab.reset()
        fab.setMainImage(R.drawable.ic_add)

        fab.addItem(0, ResourceUtils.getS(R.string.add_new), R.drawable.ic_add)
        fab.addItem(1, ResourceUtils.getS(R.string.create_copy), R.drawable.ic_copy)
        fab.addItem(2, ResourceUtils.getS(R.string.move_to), R.drawable.ic_move)
        fab.setOnClickListener { _, id ->
            when (id) {
                // add new: create empty waypoint and open it for editing
                0 -> {
                    // A new waypoint takes a generic name and the current location, belongs to
                    // this track, and is flagged isNew so the editor treats it as an addition; the
                    // edited result returns as a REQUEST_CODE_NEW event.
                    var name = ResourceUtils.getS(R.string.point)
                    val loc = ServiceLocator.locationHolder().location()
                    val wpt = Waypoint(name, loc).apply {
                        style = Preferences.instance.current().value()
                        type = 52
                        track = act.track
                    }
                    val params = PointParams(wpt).apply {
                        isNew = true
                    }
                    ServiceLocator.waypointActions().startAdd(act, params, REQUEST_CODE_NEW, "edit")
                }

                // create copy: select existing waypoint
                1 -> {
                    // Copy and move open the same picker; only the request code differs, and
                    // onActivityResult3 tells them apart.
                    PointPicker.launch(act, this, REQUEST_CODE_COPY_CREATE)
                }

                // create move: select existing waypoint to move
                2 -> {
                    PointPicker.launch(act, this, REQUEST_CODE_COPY_MOVE)
                }
            }

            // collapse menu
            fab.isExpanded = false
        }
    }

    override fun onActivityResult3(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger4.d("onActivityResult($requestCode, $resultCode, $data)")

        when (requestCode) {
            REQUEST_CODE_COPY_CREATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing id comes back as -1, which is turned into null so nothing is
                    // looked up; the intent itself must be present on RESULT_OK or the non-null
                    // assertion throws.
                    val id: Long? = data!!.getLongExtra("id", -1L).let {
                        if (it == -1L) {
                            null
                        } else {
                            it
                        }
                    }
                    id?.let {
                        // If no point has that id, the lookup yields null and the track is left
                        // unchanged.
                        val wpt = DatabaseQuery.getPoint(DataManager.instance.database(), it) as Waypoint?
                        wpt?.let { wp ->
                            addWaypointToTrack(wp)
                        }
                    }
                }
            }

            REQUEST_CODE_COPY_MOVE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // add waypoint as a new one
                    val id = data?.getLongExtra("id", -1L) ?: -1L
                    if (id != -1L) {
                        val p = DatabaseQuery.getPoint(DataManager.instance.database(), id)!!
                        val wpt = (p as Waypoint)
                        // The dialog is shown and the waypoint is then added to this track right
                        // away, without waiting for the dialog.
                        WaypointDialogs.showDialog(act, wpt, false, null)

                        addWaypointToTrack(wpt)
                    }
                }
            }
        }
    }

    /**
     * Listen for action command from external parts of application.
     * @param event event with value inside
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // New points are decoded from the byte-array extra "wpt" first; any failure, including a
        // missing extra, is logged and falls back to reading the intent as LM4 and converting it.
        // If both fail, nothing is added.
        if (event.requestCode == REQUEST_CODE_NEW) {
            // add new point to track
            event.handle {
                try {
                    val wpt = Waypoint()
                    wpt.fromBytes(it.getByteArrayExtra("wpt")!!)
                    Logger4.i(Logger4.callerTag(-1), "onEvent(), adding new waypoint, old method")
                    addWaypointToTrack(wpt)
                    // Leaves the handler after a successful binary decode so the LM4 fallback is
                    // skipped.
                    return@handle
                } catch (e: Exception) {
                    Logger4.e(e, "onEventBusEvent($event)")
                }

                // something wrong, try LM4 read
                val wpt = Lm4Reader.read(it)
                wpt?.let { wLm4 ->
                    Lm4Converter.convert(wLm4)?.let { wp ->
                        Logger4.i(Logger4.callerTag(-1), "onEvent(), adding new waypoint over LM4")
                        addWaypointToTrack(wp)
                        return@handle
                    }
                }
            }
        } else if (event.requestCode == REQUEST_CODE_EDIT) {
            // After an edit the list is reloaded only when the returned waypoint is found in the
            // track; otherwise the event is just logged.
            event.handle {
                val wLm4 = Lm4Reader.read(it)
                wLm4?.let { idWpt ->

                    // check if track contains loaded waypoint
                    val track = act.track
                    if (TrackChecks.isInTrack(track, idWpt)) {
                        reloadWaypoints()
                        return@handle
                    }
                }

                // exit here
                Logger4.d("onEvent($event), unable to find waypoint in the track")
            }
        }
    }

    /**
     * Single path for every addition: the track is changed first and then the list is rebuilt from
     * it.
     */
    private fun addWaypointToTrack(wpt: Waypoint) {
        // add waypoint to track
        val track = act.track
        TrackChecks.add(track, wpt)

        // refresh content
        reloadWaypoints()
    }

    /**
     * NEW and EDIT results arrive as events, while COPY_CREATE and COPY_MOVE arrive through
     * onActivityResult3, so each code must stay distinct from the others.
     */
    companion object {
        private const val REQUEST_CODE_NEW = 12421
        private const val REQUEST_CODE_EDIT = 12422
        private const val REQUEST_CODE_COPY_CREATE = 12012
        private const val REQUEST_CODE_COPY_MOVE = 12013
    }
}
