/*
 * Shows the track-recording controls and a configurable stats dashboard, together with a
 * recording-profile spinner and an attachments panel. onCreateView builds the layout, wires the
 * record, stop and pause buttons to RecordingController, and hands the stats area to a
 * StatsGridAdapter whose slots are filled from the dashboardIds list stored in AppSettings.
 * Recording state changes reach onStateChanged through TrackListener between onStart and onStop,
 * and end in updateButtons, which switches between the idle page and the stats page and refreshes
 * the stat views held in statViews. Attachment changes in the panel are written to files through
 * AttachmentStorage, and sketch results come back through onActivityResult.
 */
package com.dradenia.locus.gis.gui.fragments.sliding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.ViewFlipper
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.dashboard.DashboardChooseItemDialog
import com.dradenia.locus.gis.core.MainActivityGis
import common.ActionSource
import common.ActivityCallbacks
import o.AppContext
import o.AppSettings
import common.Attachment
import common.AttachmentStorage
import common.AttachmentsCallback
import common.AttachmentsDelegate
import common.AttachmentsPanel
import o.BaseActivity
import common.BaseActivity2
import common.CircleButton
import o.ContentBuilder
import common.DashboardConfig
import common.DashboardState
import common.DashboardStore
import common.DashboardTypes
import common.DelayedAction
import o.ErrorLogger
import o.FileUtils
import o.IntParser
import common.LayoutUtils
import common.ListSpinnerAdapter
import common.MapEventBuilder
import common.RecordProfile
import common.RecordingController
import o.ResourceUtils
import common.SketchActivity
import common.SpinnerItemProvider
import common.StatView
import common.StatViewFactory
import common.StatsGridAdapter
import common.StatsGridAdapter.StatsGridItem
import common.StatsUpdater
import common.TrackListener
import common.ViewSparseArray
import o.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File

/**
 * Fragment that shows current recording state of a tracks.
 */
class TrackRecordingFragment : FragmentEx(), ActivityCallbacks.Listener, View.OnClickListener {

    // control variables
    private lateinit var act: BaseActivity
    /**
     * Stat views keyed by the stat ID given to createStatView. StatsUpdater refreshes exactly
     * these views, and resetStats clears the map before the adapter rebuilds, so views from an old
     * layout are not updated.
     */
    private val statViews = ViewSparseArray<StatView<*>>()
    /**
     * Last DashboardState pushed to the stat views. A non-forced updateButtons call refreshes the
     * stats only when DashboardStore reports a state different from this one.
     */
    private var lastDashboardState: DashboardState? = null

    /**
     * While true, the next onItemSelected call is swallowed and the flag is reset. updateProfiles
     * sets it so that the selection callback following a rebind of the adapter is not taken as a
     * user choice of profile.
     */
    private var suppressSpinnerEvent = false
    /**
     * Created in onCreateView and used with !! in onResume and resetStats, so those paths need the
     * view to have been created.
     */
    private var statsAdapter: StatsGridAdapter? = null

    // top
    private lateinit var viewFlipper: ViewFlipper
    /**
     * The two flipper pages. showPage looks up their child index at run time instead of assuming
     * positions 0 and 1.
     */
    private lateinit var viewFlipperView01: ViewGroup
    private lateinit var viewFlipperView02: ViewGroup

    // spinner with recording profiles
    private var profileSpinner: Spinner? = null

    // control buttons
    private var recordButton: CircleButton? = null
    /**
     * onClick compares the clicked view against these references to pick the action.
     */
    private var stopButton: CircleButton? = null
    private var pauseButton: CircleButton? = null

    // attachments panel
    private lateinit var panelAttachments: AttachmentsPanel
    /**
     * Created in onCreateView. It routes the panel's change callbacks to handleAttachmentChange.
     */
    private lateinit var attachmentsDelegate: AttachmentsDelegate

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The cast throws ClassCastException if the host is not a BaseActivity. Almost every
        // method here passes act on to other components.
        act = ctx as BaseActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so onEvent receives events from onCreate until
        // onDestroy, including while no view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // create content holder with basic content data
        val ch = ContentBuilder(act) {
            setType(ContentBuilder.Type.BASE)
            setScrollType(ContentBuilder.ScrollType.FRAME_LAYOUT)
        }.build(R.layout.fragment_track_record)

        // setup toolbar if exists
        ch.toolbar?.let { tb ->
            val title = (AppContext.getMainActivity() as MainActivityGis).trackSource.currentTrack?.name
            // The title joins the recording label with the name of the current track from the main
            // activity's trackSource. The cast assumes the main activity is a MainActivityGis.
            tb.title = ResourceUtils.getString(R.string.recording) + " - " + title
            tb.refresh()

            // add menu
            tb.addItem(1, iconRes = R.drawable.ic_tools) {
                showMenu(it)
            }
        }

        // top
        viewFlipper = ch.findViewById(R.id.view_flipper_rec_control)
        viewFlipperView01 = viewFlipper.findViewById(R.id.view_flipper_view_01)
        viewFlipperView02 = viewFlipper.findViewById(R.id.view_flipper_view_02)

        // control buttons
        recordButton = viewFlipper.findViewById(R.id.circle_button_rec)
        // This fragment is the click listener for all three control buttons, and onClick
        // dispatches on the view reference.
        recordButton!!.setOnClickListener(this)
        stopButton = viewFlipper.findViewById(R.id.circle_button_stop)
        stopButton!!.setOnClickListener(this)
        pauseButton = viewFlipper.findViewById(R.id.circle_button_pause)
        pauseButton!!.setOnClickListener(this)
        // The waypoint button gets no click listener here. It is either handed to
        // ActivityCallbacks.attach or hidden, depending on the setting below.
        val waypointButton = viewFlipper.findViewById<CircleButton>(R.id.circle_button_add_wpt)

        // profile spinner
        profileSpinner = viewFlipper.findViewById(R.id.spinner_recording_profiles)

        // stat views
        val scrollContainer: ScrollView = ch.findViewById(R.id.scroll_view_container)
        val layoutContainerDash: LinearLayout = ch.findViewById(R.id.linear_layout_dash_container)

        // attachments
        panelAttachments = ch.findViewById(R.id.panel_attachments)

        // setup attachments
        attachmentsDelegate = object : AttachmentsDelegate() {
            // This getter is evaluated on each read, so the resource flag decides between hybrid
            // and read-only mode every time the delegate is asked.
            override val mode: AttachmentsPanel.PanelMode
                get() = if (ResourceUtils.getBoolean(R.bool.param_enable_attachments)) {
                    AttachmentsPanel.PanelMode.HYBRID_MODE
                } else {
                    AttachmentsPanel.PanelMode.READ_ONLY
                }

            override fun onAttachmentChanged(attachmentUrlFull: String, changeType: AttachmentsCallback.ChangeType) {
                handleAttachmentChange(attachmentUrlFull, changeType)
            }
        }.apply {
            // basic setup for delegate
            cacheMode = AttachmentsDelegate.CacheMode.CACHE
        }

        // set attachments to panel from a storage
        val attachments = AttachmentStorage.attachments
        // Seeds the panel with the attachments currently held by AttachmentStorage and connects it
        // to the delegate above.
        panelAttachments.setArguments(act, this, attachments, attachmentsDelegate)
        panelAttachments.setShowMenuAddAttachment { v ->
            panelAttachments.showMenu(v, listOf(
                    AttachmentsPanel.AttachmentAction.TAKE_PHOTO,
                    AttachmentsPanel.AttachmentAction.RECORD_AUDIO,
                    AttachmentsPanel.AttachmentAction.SHOOT_VIDEO
            )) {
                // A sketch entry with id 101 is added to the photo, audio and video actions only
                // when custom drawing is enabled by resource.
                if (ResourceUtils.getBoolean(R.bool.param_enable_custom_draw_attachments)) {
                    addItem(101L, R.string.draw_sketch, R.drawable.ic_brush)
                }
            }
        }

        // hide waypoint button if we don't have preference show
        if (AppContext.getApp().appComponent.settings.isWaypointButtonVisible) {
            ActivityCallbacks.attach(act, waypointButton)
        } else {
            waypointButton.visibility = View.GONE
        }

        // update profiles
        updateProfiles()

        // size of the grid buttons, computed by a method looked up by its name
        val buttonSize = try {
            // Reflectively invokes a static method that takes a float, passing 72f, and uses the
            // Float it returns as the grid button size. If the invoked method throws, reflection
            // wraps the error, and rethrowing its cause surfaces the original exception. Lookup
            // failures have no cause and are rethrown as they are.
            Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                    .invoke(null, 72.0f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // create stats adapter
        statsAdapter = object : StatsGridAdapter(act, buttonSize.toInt(), 2, true) {
            // A click on a grid slot opens the chooser for that slot. def.id is the slot index,
            // and statId tells the dialog which stat the slot shows now. Clicks on views that are
            // not StatViews are ignored.
            override fun onItemClick(btn: View, def: StatsGridItem) {
                if (btn !is StatView<*>) {
                    return
                }
                val statId = btn.statId
                val itemIndex = def.id.toInt()
                showDashboardChooser(itemIndex, statId)
            }

            override fun createDefaultItems(): List<StatsGridItem> {
                val result = ArrayList<StatsGridItem>()
                // One grid item per configured slot, with ids 0 to itemCount-1 matching their
                // positions.
                val items = DashboardConfig.instance.get().itemCount
                for (i in 0 until items) {
                    val item = StatsGridItem(i, "")
                    // The first and last slots span the full width, using the same reflective call
                    // with 100f. Example: with itemCount 4, slots 0 and 3 are full width and slots
                    // 1 and 2 share a row. With itemCount 1, slot 0 meets both conditions.
                    if (i == 0 || i == (items - 1)) {
                        val span = try {
                            Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                                    .invoke(null, 100.0f) as Float
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        item.setSpan(span.toInt())
                        item.isFullWidth = true
                    }
                    result.add(item)
                }
                return result
            }

            override fun onItemsChanged(items: List<StatsGridItem>) {
                // load current dashboards from storage
                val originDash = dashboardIds

                // create new dashboards data
                val dash = dashboardIds
                // Each read of dashboardIds builds a new list, so writing into dash leaves
                // originDash intact while the loop runs. gridItem.id is the item's old slot.
                // Example: items returned with ids [2,0,1] give dash = [orig[2], orig[0],
                // orig[1]].
                items.forEachIndexed { index, gridItem ->
                    dash[index] = originDash[gridItem.id.toInt()]
                }

                // save new dash to store
                saveDashboard(dash)
                // After saving, the grid is rebuilt and a forced redraw is run, so the stat views
                // follow the new order.
                rebuild()
                updateButtons(true)
            }

            override fun createView(def: StatsGridItem, parent: LinearLayout): View {
                val index = def.id.toInt()
                // Each slot's view is built from the stat ID stored at that slot's index.
                return createStatView(index, dashboardIds[index])
            }

            override fun onReset() {
                // A reset of the grid also forces a full button and stats redraw.
                updateButtons(true)
            }
        }

        // change spacing in grid for non-compact layout
        if (!LayoutUtils.isCompact()) {
            // Non-compact layouts put half the component padding between grid cells, horizontally
            // and vertically.
            val spacing = ResourceUtils.getDimensionPixelSize(R.dimen.component_padding_half)
            statsAdapter!!.spacingX = spacing
            statsAdapter!!.spacingY = spacing
        }

        // attach adapter to view
        statsAdapter!!.attachTo(scrollContainer, layoutContainerDash)
        // Schedules one delayed updateButtons(false) once the grid is attached.
        clearSuppressAfterDelay()

        return ch.getContainerView()
    }

    override fun onStart() {
        super.onStart()
        // Limits TrackListener callbacks such as onStateChanged to the started state. Paired with
        // unregister in onStop.
        TrackListener.register(this)
    }

    override fun onResume() {
        super.onResume()

        // update profiles
        updateProfiles()

        // reset dashboards if changed settings
        if (statsAdapter!!.slotCount != DashboardConfig.instance.get().itemCount) {
            // A change of item count in settings, for example from 4 to 6 slots, makes the grid
            // stale. resetStats rebuilds it, and dashboardIds pads or trims the stored list to the
            // new count.
            resetStats()
        }
    }

    override fun onStop() {
        super.onStop()
        TrackListener.unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request 101 is the sketch started in onEvent. Its result carries the file path in
            // "exported_file". A missing or blank path returns silently, and the sketch is added
            // as a PHOTO attachment. If adding fails, an error is shown.
            101 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val filePath = data.getStringExtra("exported_file")
                        ?.ifBlank { null } ?: return

                // add attachment to panel
                if (!panelAttachments.addAttachment(File(filePath), Attachment.Type.PHOTO)) {
                    ErrorLogger.showError()
                }
            }
            else -> {
                // Every other request code goes to the base class.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Method to enter a small delay where we don't notify spinner about it's change.
     */
    private fun clearSuppressAfterDelay() {
        // After 1000 ms, check decides the outcome. A destroyed view terminates the action, a
        // fragment that is neither resumed nor paused gets SKIP_ACTION, and otherwise onAction
        // runs updateButtons(false).
        object : DelayedAction(1000) {
            override fun check(): DelayedAction.Result {
                return when {
                    isViewDestroyed -> DelayedAction.Result.TERMINATE
                    !isResumedOrPaused -> DelayedAction.Result.SKIP_ACTION
                    else -> DelayedAction.Result.VALID
                }
            }

            override fun onAction() {
                updateButtons(false)
            }
        }.start()
    }

    /**
     * Callback method for handling control buttons.
     */
    override fun onClick(v: View) {
        when (v) {
            recordButton -> {
                // Only start, stop and resume call refreshIfNeeded. Pausing does not.
                RecordingController.start(act, ActionSource.MAIN_LEFT_FRAGMENT)
                refreshIfNeeded()
            }
            stopButton -> {
                RecordingController.stop(act, source = ActionSource.MAIN_LEFT_FRAGMENT)
                refreshIfNeeded()
            }
            pauseButton -> {
                // The pause button toggles. When already paused, resuming goes through
                // RecordingController.start. Otherwise it pauses.
                if (ActivityCallbacks.isPaused) {
                    RecordingController.start(act, ActionSource.MAIN_LEFT_FRAGMENT)
                    refreshIfNeeded()
                } else {
                    RecordingController.pause(act, false, ActionSource.MAIN_LEFT_FRAGMENT)
                }
            }
        }
    }

    private fun refreshIfNeeded() {
        // The activity is told about the recording change only when dashboard auto-switch is
        // enabled.
        if (DashboardConfig.instance.settings.autoSwitch) {
            act.onRecordingChanged()
        }
    }

    private fun updateProfiles() {
        // enable spinner suppress
        suppressSpinnerEvent = true

        // force update profile adapter
        val adapter = createProfileAdapter()

        // find initial profile ID
        val profileId = ActivityCallbacks.profile.id
        // Stays 0, the first entry, when no profile matches the active profile ID.
        var profileIndex = 0
        for (i in 0 until adapter.count) {
            // hide label
            val si = adapter.getItem(i)!!
            // Labels are cleared on every item, so the spinner entries carry no label text.
            si.label = ""

            // check for selected profile ID
            val prof = si.data as RecordProfile
            if (prof.id == profileId) {
                profileIndex = i
            }
        }

        // set profile to spinner
        profileSpinner!!.adapter = adapter
        // The selection is set before the listener is attached, and suppressSpinnerEvent covers
        // the callback that may follow.
        profileSpinner!!.setSelection(profileIndex)
        profileSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // check for suppress
                if (suppressSpinnerEvent) {
                    // One-shot: only the first callback after updateProfiles is ignored, and later
                    // selections pass through.
                    suppressSpinnerEvent = false
                    return
                }

                val si = adapter.getItem(position)!!
                val profile = si.data as RecordProfile
                // A real user selection makes the chosen RecordProfile the active one.
                ActivityCallbacks.setProfile(profile)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // We don't need to handle this situation
            }
        }
    }

    private fun createProfileAdapter(): ListSpinnerAdapter {
        // A new adapter is built on every call, so onResume picks up changes to the profile list.
        val items = SpinnerItemProvider.instance.create()
        return ListSpinnerAdapter(act, items)
    }

    /**
     * Show menu to user.
     */
    private fun showMenu(anchor: View) {
        // check if any track data are available
        val isTrackAvailable = TrackListener.track != null
                && ActivityCallbacks.isRecording && ActivityCallbacks.pointCount > 0

        // create menu
        val popup = PopupMenuEx(act, anchor).apply {
            // add track info if allowed
            if (AppContext.getApp().appComponent.settings.isTrackInfoVisible) {
                addItem(1L, com.dradenia.locus.core.R.string.more_about_track, R.drawable.ic_track_info)
            }

            // add settings option
            addItem(4L, R.string.settings, com.dradenia.locus.core.R.drawable.ic_settings_track_rec)

            // add actions of the menu helper
            AppContext.getWaypointActions().getMenuHelper().addActions(this, 13)
        }

        // add filter to menu to handle clicks properly
        popup.setFilter { actionItem ->
            val supported = true
            // The filter returns true for every item. Ids 1, 4 and 1365 are handled here, and any
            // other id does nothing in this block.
            when (actionItem.id.toInt()) {
                1 -> {
                    if (isTrackAvailable) {
                        // Track actions open only when a track exists, recording is active and at
                        // least one point was recorded. Otherwise a message is shown.
                        AppContext.getWaypointActions().openTrackActions(act, TrackListener.track)
                    } else {
                        ErrorLogger.showMessage(com.dradenia.locus.core.R.string.no_recorded_points)
                    }
                }

                4 -> {
                    // Opens settings with the argument 40.
                    BaseActivity2.openSettings(act, 40)
                }

                1365 -> {
                    // Passes the same value 13 that was used when the helper's actions were added.
                    AppContext.getWaypointActions().getMenuHelper().handleAction(act, 13)
                }
            }
            supported
        }

        // show popup
        popup.show()
    }

    /**
     * Called when state of the recording changes.
     */
    override fun onStateChanged(isStoppedOrPaused: Boolean) {
        // A full redraw is forced on every state change, so the pause button follows the state.
        updateButtons(true)
    }

    /**
     * Method to update buttons depending on recording settings.
     * @param forceRedraw Flag to indicate if all views should be updated.
     */
    private fun updateButtons(forceRedraw: Boolean) {
        // choose proper page
        if (!ActivityCallbacks.isRecording && !ActivityCallbacks.isPaused) {
            // standard panel is shown
            showPage(0)
        } else {
            // panel with stats is shown
            showPage(1)
        }

        // update stats if needed
        val currDash = DashboardStore.instance.current()
        // A forced call always pushes the stats. A non-forced call, such as the delayed one from
        // clearSuppressAfterDelay, pushes them only when the dashboard state changed.
        if (forceRedraw || lastDashboardState != currDash) {
            // Updates only the views registered in statViews with the current dashboard state.
            StatsUpdater.update(statViews, currDash)
            lastDashboardState = currDash
        }

        // update main action button
        if (forceRedraw) {
            // The pause button image and checked state are changed only on forced redraws, which
            // onStateChanged always requests.
            if (ActivityCallbacks.isPaused) {
                // check if we should used RESUME button or different style
                if (ResourceUtils.getBoolean(R.bool.param_use_resume_button)) {
                    // The resource flag picks between a dedicated resume icon and the pressed
                    // pause icon.
                    pauseButton?.setImageResource(R.drawable.ic_track_record_resume)
                } else {
                    pauseButton?.setImageResource(com.dradenia.locus.core.R.drawable.ic_track_record_pause_pressed)
                }

                // The checked state mirrors the paused state. It is set true here and false in the
                // branch below.
                pauseButton?.isChecked = true
            } else {
                pauseButton?.setImageResource(com.dradenia.locus.core.R.drawable.ic_track_record_pause_normal)
                pauseButton?.isChecked = false
            }
        }
    }

    private fun showPage(index: Int) {
        // get index of page
        val newIndex = when (index) {
            // Page 0 is the idle panel and page 1 the stats panel. Any other index falls back to
            // child 0.
            0 -> viewFlipper.indexOfChild(viewFlipperView01)
            1 -> viewFlipper.indexOfChild(viewFlipperView02)
            else -> 0
        }

        // if page is not the same like we need
        if (viewFlipper.displayedChild != newIndex) {
            // Animations are set only when the page actually changes, and are cleared when
            // shouldAnimate is false, so a switch can be instant.
            if (shouldAnimate()) {
                // change animation and show new page
                viewFlipper.setInAnimation(act, com.dradenia.locus.core.R.anim.slide_in_left)
                viewFlipper.setOutAnimation(act, com.dradenia.locus.core.R.anim.slide_out_left)
            } else {
                // remove animation
                viewFlipper.setInAnimation(null)
                viewFlipper.setOutAnimation(null)
            }

            // change page
            viewFlipper.displayedChild = newIndex
        }
    }

    @Subscribe
    fun onEvent(event: MapEventBuilder.Event) {
        // Event id 101 starts SketchActivity for a result with the same request code, which
        // onActivityResult handles.
        if (event.id == 101L) {
            startActivityForResult(Intent(context, SketchActivity::class.java), 101)
        }
    }

    /**
     * Reset all stats.
     */
    private fun resetStats() {
        // Clearing before the rebuild means only the views created by the new grid are registered.
        statViews.clear()
        statsAdapter!!.rebuild()
        updateButtons(true)
    }

    private fun createStatView(index: Int, isCircle120: Int): StatView<*> {
        // Slot 0 gets a circle percentage of 42f and every other slot 24f. The second parameter is
        // the stat ID and also the key in statViews.
        val circlePercentage = if (index == 0) 42.0f else 24.0f
        val statView = StatViewFactory.create(
                act, isCircle120, circlePercentage)

        statViews.put(isCircle120, statView)

        // return view
        return statView
    }

    private fun showDashboardChooser(widgetIndex: Int, existingWidgetId: Int) {
        val dialog = DashboardChooseItemDialog().apply {
            configure(DashboardTypes.Type.TRACK_RECORD, object : DashboardChooseItemDialog.ItemSelectionCallback {
                // The stat list is read once when the dialog is configured. isSelected marks any
                // stat already shown in some slot.
                private var dashboards = dashboardIds

                override fun isSelected(index: Int): Boolean {
                    return dashboards.contains(index)
                }

                // Writes the chosen stat ID into the clicked slot, saves the list, rebuilds the
                // grid and returns true.
                override fun select(index: Int): Boolean {
                    // update item
                    dashboards[widgetIndex] = index

                    // save dashboard and refresh
                    saveDashboard(dashboards)
                    resetStats()
                    return true
                }
            }, existingWidgetId)
        }
        // Shown with the tag "DIALOG_TAG_CHOOSE_ITEM".
        dialog.show(act, "DIALOG_TAG_CHOOSE_ITEM")
    }

    /**
     * Recomputed on every access from AppSettings, so each read returns a new mutable list that
     * callers may change freely.
     */
    private val dashboardIds: MutableList<Int>
        get() {
            // load list of all dashboard IDS
            val stringList = AppSettings.instance.get()
                    .getStringList("KEY_LI_TRACK_RECORDING_FRAG_DASH_V2")
            // Entries are stored as strings and parsed back with IntParser.
            var dash = stringList.map { IntParser.parse(it) }.toMutableList()

            // check if we need to change values if DEFAULT is in use
            if (!AppSettings.instance.get().hasKey("KEY_LI_TRACK_RECORDING_FRAG_DASH_V2")) {
                // When the key was never written, the settings' default dashboard replaces the
                // list.
                val def = AppContext.getApp().appComponent.settings.defaultDashboard
                dash = def.toMutableList()
            }

            // adjust count to expected number of items
            val expectedItemCount = DashboardConfig.instance.get().itemCount
            // The list is padded with 1 or trimmed from the end to match the item count. Example:
            // stored [5,7] becomes [5,7,1,1] for 4 slots and [5] for 1 slot.
            while (dash.size < expectedItemCount) {
                dash.add(1)
            }
            while (dash.size > expectedItemCount) {
                dash.removeLastOrNull()
            }

            // return data
            return dash
        }

    private fun saveDashboard(dashboard: List<Int>) {
        // Written as strings under the same key that dashboardIds reads, so a saved list replaces
        // the default from then on.
        val encodedDash = dashboard.map { it.toString() }
        AppSettings.instance.get().putStringList(
                "KEY_LI_TRACK_RECORDING_FRAG_DASH_V2", encodedDash)
    }


    // ATTACHMENTS

    fun handleAttachmentChange(attachmentUrlFull: String, changeType: AttachmentsCallback.ChangeType) {
        // file is the storage location that AttachmentStorage resolves for the URL. lowResFile
        // treats the URL itself as a path.
        val file = AttachmentStorage.getFile(attachmentUrlFull)
        val lowResFile = File(attachmentUrlFull)
        when (changeType) {
            AttachmentsCallback.ChangeType.ADD -> {
                // ADD saves the attachment's bytes only when they are not null.
                val data = Attachment(attachmentUrlFull).bytes
                if (data != null) {
                    FileUtils.save(data, file)
                }
            }
            AttachmentsCallback.ChangeType.UPDATE -> {
                // store data of all attachments with this URL
                for (attachment in panelAttachments.getAttachments()) {
                    // UPDATE saves the bytes of every panel attachment whose URL matches, writing
                    // each one to the same file.
                    if (attachment.url == attachmentUrlFull) {
                        val data = attachment.bytes
                        if (data != null) {
                            FileUtils.save(data, file)
                        }
                    }
                }
            }
            AttachmentsCallback.ChangeType.DELETE -> {
                // DELETE removes both the stored file and the file at the URL path.
                FileUtils.delete(file)
                FileUtils.delete(lowResFile)
            }
        }
    }

    companion object
}
