package o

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
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import app.closeDrawer
import app.ListItemAdapter
import app.DashboardItems
import com.dradenia.locus.features.dashboard.DashboardChooseItemDialog
import common.SettingsLauncher
import java.io.File
import o.TrackRecordProfile as RecordingProfile
import com.dradenia.locus.core.R as CoreR
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Fragment to display Track recording controls and dash view
 */
class TrackRecordFragment : BaseRecordFragment(), RecordingState.Listener,
        View.OnClickListener {

    companion object

    private lateinit var activity: HostActivity

    // submodules
    private var recordButton: RecordButton? = null
    private var stopButton: RecordButton? = null
    private var pauseButton: RecordButton? = null
    private lateinit var attachmentSource: AttachmentSourceProvider
    private lateinit var attachments: PanelAttachments

    // view flipper to switch between "start recording" & "stop/pause" state
    private lateinit var flipper: ViewFlipper
    private lateinit var flipperPageOne: ViewGroup
    private lateinit var flipperPageTwo: ViewGroup

    // spinner with recording profiles
    private var profileSpinner: Spinner? = null

    // skips the selection event fired while the profile spinner is filled
    private var isFirstOpen: Boolean = false

    // created dash views by their dash ID
    private val dashViews = LruTileMap<DashboardItemView>()

    // pane with active dashes
    private var dashPanel: DragButtonPanel? = null

    // last dash data, so we know when dash views have to be updated
    private var lastRecordingState: DashData? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a HostActivity fails here with a ClassCastException.
        activity = context as HostActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // register for events
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()

        // unregister from events
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        // inflate view
        val mainLayout = ContentBuilder(activity) {
            setStyle(ContentBuilder.Style.BASE)
            setScrollType(ContentBuilder.ScrollType.FRAME_LAYOUT)
        }.inflate(R.layout.fragment_track_record)

        val win = mainLayout.toolbar
        win?.setTitle(ResourceUtils.getString(R.string.recording) + " - " +
                (AppContext.getMainActivity()!! as MainActivityGis).recorder.recordedTrack?.name)
        win?.showMenu()
        win?.addMenuItem(1, iconRes = R.drawable.ic_tools, onClick = { view -> onMenuClick(view) })

        // initialize view flipper
        flipper = mainLayout.findViewById(R.id.view_flipper_rec_control)
        flipperPageOne = flipper.findViewById(R.id.view_flipper_view_01)
        flipperPageTwo = flipper.findViewById(R.id.view_flipper_view_02)

        // initialize recording button
        recordButton = flipper.findViewById(R.id.circle_button_rec)
        recordButton!!.setOnClickListener(this)

        // initialize stop button
        stopButton = flipper.findViewById(R.id.circle_button_stop)
        stopButton!!.setOnClickListener(this)

        // initialize pause button
        pauseButton = flipper.findViewById(R.id.circle_button_pause)
        pauseButton!!.setOnClickListener(this)

        // initialize "add waypoint" button
        val addWptButton = flipper.findViewById<RecordButton>(R.id.circle_button_add_wpt)

        // initialize recording profile spinner
        profileSpinner = flipper.findViewById(R.id.spinner_recording_profiles)

        // prepare scroll view and linear layout
        val scrollView = mainLayout.findViewById<ScrollView>(R.id.scroll_view_container)
        val lLinearLayout = mainLayout.findViewById<LinearLayout>(R.id.linear_layout_dash_container)

        attachments = mainLayout.findViewById(R.id.panel_attachments)
        attachmentSource = object : AttachmentSourceProvider() {
            override fun getMode(): PanelAttachments.Mode {
                return if (ResourceUtils.getBoolean(R.bool.param_enable_attachments)) {
                    PanelAttachments.Mode.HYBRID_MODE
                } else {
                    PanelAttachments.Mode.READ_ONLY
                }
            }

            override fun onFileSelected(path: String, action: FilePathProvider.Change) {
                onAttachmentAction(path, action)
            }
        }
        // Caching makes attachment actions flow through onAttachmentAction into AttachmentStorage.
        attachmentSource.setCache(AttachmentSourceProvider.Cache.CACHE)

        attachments.setArguments(activity, this, LayerHelper.loadAttachments(), attachmentSource)

        attachments.setShowMenuAddAttachment { view ->
            attachments.showMenuAddAttachment(view, listOf(PanelAttachments.MenuItemType.TAKE_PHOTO,
                    PanelAttachments.MenuItemType.RECORD_AUDIO,
                    PanelAttachments.MenuItemType.SHOOT_VIDEO)) { menu ->
                if (ResourceUtils.getBoolean(R.bool.param_enable_custom_draw_attachments)) {
                    menu.addItem(101L, R.string.draw_sketch, R.drawable.ic_brush)
                }
            }
        }

        // attach "add waypoint" button or hide it
        if (AppContext.getApp().config.trackRecordFeatures.isDualScreen) {
            RecordingState.attachToView(activity, addWptButton)
        } else {
            addWptButton.visibility = View.GONE
        }

        // load recording profiles
        initProfileSpinner()

        // size helper looked up by reflection
        val marginDp = try {
            // The helper is looked up and invoked by reflection on every call. Its result is
            // truncated with toInt() and passed as the panel's id argument.
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                    .invoke(null, 72.0f) as Float
        } catch (e: Throwable) {
            // Method.invoke wraps anything the helper throws, so the cause is rethrown to surface
            // the helper's own exception rather than the reflection wrapper.
            throw e.cause ?: e
        }

        // prepare dash panel
        dashPanel = TrackRecordDashPanel(this, activity, marginDp.toInt())
        if (!NumberParser.isTablet()) {
            val padding = ResourceUtils.getDimen(R.dimen.component_padding_half)
            dashPanel!!.run { setPaddingStart(padding); setPaddingTop(padding); setPaddingEnd(padding); setPaddingBottom(padding) }
            dashPanel!!.setItemMargin(padding)
        }
        dashPanel!!.attach(scrollView, lLinearLayout)

        // refresh state periodically
        startRefreshTimer()

        // return mainLayout
        return mainLayout.rootView
    }

    override fun onRecordingStateChanged() {
        super.onRecordingStateChanged()

        // listen to recording changes
        TrackRecorder.addListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Refilled on every resume, so the spinner shows a profile selected elsewhere while the
        // fragment was paused.
        initProfileSpinner()

        // check if need to refresh dash panel
        if (dashPanel!!.itemCount != AppSettings.trackRecording.dashCount) {
            updateDashOnPanel()
        }
    }

    override fun onPause() {
        super.onPause()

        // stop listening to recording changes
        TrackRecorder.removeListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 101 links three places: the sketch menu item, the ActionEvents id that launches
        // DrawCanvasActivity, and this request code.
        if (requestCode == 101) {
            // check input status
            if (resultCode != Activity.RESULT_OK || data == null) {
                return
            }

            // check file
            val file = data.getStringExtra("exported_file")?.takeIf {
                !it.isBlank()
            }

            // add file to attachments
            if (file != null && !attachments.addAttachmentFile(File(file), Attachment.Type.PHOTO)) {
                ErrorLogger.showError()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Refresh state of the panel every second while it is visible.
     */
    private fun startRefreshTimer() {
        // Ticks every 1000 ms. TERMINATE ends the task once the fragment is destroyed, and
        // SKIP_ACTION pauses updates while it is hidden without stopping the timer.
        object : RefreshTimer(1000L) {
            override fun checkState(): RefreshTimer.TickResult {
                if (this@TrackRecordFragment.isFragmentDestroyed()) {
                    return RefreshTimer.TickResult.TERMINATE
                }
                if (!this@TrackRecordFragment.isFragmentVisible()) {
                    return RefreshTimer.TickResult.SKIP_ACTION
                }
                return RefreshTimer.TickResult.VALID
            }

            override fun performAction() {
                // Not forced: the timer only refreshes the flipper and any dash data that changed,
                // and never redraws the pause button.
                updateState(false)
            }
        }.start()
    }

    override fun onClick(view: View) {
        when {
            view === recordButton -> {
                RecordingController.start(activity, ButtonType.MAIN_LEFT_FRAGMENT)
                onRecordingClicked()
            }
            view === stopButton -> {
                RecordingController.stop(activity, source = ButtonType.MAIN_LEFT_FRAGMENT)
                onRecordingClicked()
            }
            view === pauseButton -> {
                // The pause button toggles: when already paused, it resumes through start() and
                // closes the drawer like the record button.
                if (RecordingState.isPaused) {
                    RecordingController.start(activity, ButtonType.MAIN_LEFT_FRAGMENT)
                    onRecordingClicked()
                } else {
                    // Pausing leaves the drawer open, unlike start and stop.
                    RecordingController.pause(activity, false,
                            ButtonType.MAIN_LEFT_FRAGMENT)
                }
            }
        }
    }

    private fun onRecordingClicked() {
        if (AppSettings.closeDrawerOnAction.value) {
            activity.closeDrawer()
        }
    }

    private fun buildAdapter(): ListItemAdapter {
        val items = RecordingProfiles.listItems()
        return ListItemAdapter(activity, items)
    }

    /**
     * Fill spinner with recording profiles and select the current one.
     */
    private fun initProfileSpinner() {
        // Set before the adapter and selection are applied, so the first onItemSelected callback
        // produced by filling the spinner is swallowed and does not re-select the profile.
        isFirstOpen = true

        // initialize adapter
        val adapter = buildAdapter()

        // set current selection
        var index = 0
        val selectedId = RecordingState.currentProfile().profileId
        // If the current profile is not in the list, index stays 0. If several items share the id,
        // the last one wins. Subtitles are cleared on every item.
        for (i in 0 until adapter.count) {
            val item = adapter.getItem(i)!!
            item.setSubtitle("")
            val option = item.value!! as RecordingProfile
            if (option.profileId == selectedId) {
                index = i
            }
        }

        // set mapping
        profileSpinner!!.adapter = adapter
        profileSpinner!!.setSelection(index)
        profileSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // ignore selection made while filling the spinner
                if (isFirstOpen) {
                    isFirstOpen = false
                    return
                }

                // get selected option
                val option = adapter.getItem(position)!!.value!! as RecordingProfile

                // update settings
                RecordingState.select(option)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // nothing to do here
            }
        }

    }

    private fun onMenuClick(view: View) {
        // Evaluated when the menu opens, not when an item is clicked.
        val enabled = TrackRecorder.activeTrack != null
                && RecordingState.isActive && RecordingState.count > 0

        // build popup menu
        val list = ActionPopup(activity, view)
        if (AppContext.getApp().config.trackRecordFeatures.isTrackInfoEnabled) {
            list.addItem(1L, CoreR.string.more_about_track, R.drawable.ic_track_info)
        }
        list.addItem(4L, R.string.settings, CoreR.drawable.ic_settings_track_rec)

        // add actions
        AppContext.getNavigator().trackTools.show(list, 13)
        list.setOnItemClickListener { action ->
            when (action.id.toInt()) {
                1 -> {
                    if (enabled) {
                        AppContext.getNavigator().showTrackDetail(activity, TrackRecorder.activeTrack)
                    } else {
                        ErrorLogger.showToast(CoreR.string.no_recorded_points)
                    }
                }
                4 -> SettingsLauncher.openSettings(activity, 40)
                1367 -> AppContext.getNavigator().trackTools.showInfo(activity, 13)
            }
            true
        }
        list.show()
    }

    /*******************************************************************/
    /** RECORDING LISTENER METHODS *************************************/
    /*******************************************************************/

    override fun setRecordingState(isRecording: Boolean) {
        // Stopping or pausing forces a full refresh, including the pause button icon. While
        // recording, only changed dash data is pushed.
        updateState(!isRecording)
    }

    internal fun updateState(force: Boolean) {

        // update flipper display
        if (!RecordingState.isActive && !RecordingState.isPaused) {
            setFlipperPage(0)
        } else {
            setFlipperPage(1)
        }

        // update dash views if data changed
        val data = DashDataProvider.collect()
        // Relies on DashData equality, so identical snapshots skip redrawing. force bypasses the
        // comparison.
        if (force || data != lastRecordingState) {
            DashViewUpdater.update(dashViews, data)
            lastRecordingState = data
        }

        // update buttons
        if (force) {
            if (RecordingState.isPaused) {
                // The paused icon depends on a resource flag: a dedicated resume icon, or the
                // pressed pause icon.
                if (ResourceUtils.getBoolean(R.bool.param_use_resume_button)) {
                    pauseButton?.setImageResource(R.drawable.ic_track_record_resume)
                } else {
                    pauseButton?.setImageResource(CoreR.drawable.ic_track_record_pause_pressed)
                }
                pauseButton?.setChecked(true)
            } else {
                pauseButton?.setImageResource(CoreR.drawable.ic_track_record_pause_normal)
                pauseButton?.setChecked(false)
            }
        }
    }

    /**
     * Set current page of ViewFlipper layout to desired item.
     *
     * @param pageId Id of desired page.
     */
    private fun setFlipperPage(pageId: Int) {

        // get child ID
        val childId = when (pageId) {
            0 -> flipper.indexOfChild(flipperPageOne)
            1 -> flipper.indexOfChild(flipperPageTwo)
            else -> 0
        }

        // check if child is not already displayed
        if (flipper.displayedChild == childId) {
            return
        }

        // set animation
        if (shouldAnimate()) {
            flipper.setInAnimation(activity, CoreR.anim.slide_in_left)
            flipper.setOutAnimation(activity, CoreR.anim.slide_out_left)
        } else {
            flipper.inAnimation = null
            flipper.outAnimation = null
        }

        // set child
        flipper.displayedChild = childId
    }

    @Subscribe
    fun onEvent(event: MenuEvents.Action) {
        if (event.id == 101L) {
            // the sketch screen (o/DrawCanvasActivity.kt), started by its class name
            startActivityForResult(
                    Intent().setClassName(requireContext(), "o.DrawCanvasActivity"),
                    101)
        }
    }

    /**
     * Update and refresh dash panel on screen.
     */
    private fun updateDashOnPanel() {
        // createDashView registers each view again by option ID during reload, so old entries are
        // dropped first.
        dashViews.clear()
        dashPanel!!.reloadItems()
        updateState(true)
    }

    internal fun createDashView(position: Int, optionId: Int): DashboardItemView {
        // The first position gets a larger icon: 42 versus 24 for every other position.
        val iconSize = if (position == 0) 42.0f else 24.0f
        val view = DashViewFactory.create(activity, optionId, iconSize)
        // Keyed by option ID, so a later view with the same option replaces the earlier entry.
        dashViews.put(optionId, view)
        return view
    }

    /*******************************************************************/
    /** DASH LISTENER METHODS ******************************************/
    /*******************************************************************/

    /**
     * Load selected dash values, fitted to the current number of dash items.
     */
    internal fun loadDashValues(): MutableList<Int> {
        var values = AppSettings.getInstance()
                .getStringList("KEY_LI_TRACK_RECORDING_FRAG_DASH_V2")
                .map { NumberParser.parseInt(it) }
                .toMutableList()
        // When the key was never stored, the configured default items replace the empty list read
        // above.
        if (!AppSettings.getInstance().hasKey("KEY_LI_TRACK_RECORDING_FRAG_DASH_V2")) {
            values = AppContext.getApp().config.trackRecordFeatures.defaultDashItems.toMutableList()
        }

        // fill missing or remove redundant items
        val count = AppSettings.trackRecording.dashCount
        // Pads with option 1 or trims from the end to match dashCount. For example, stored [5, 7,
        // 9] becomes [5, 7] for count 2, or [5, 7, 9, 1, 1] for count 5.
        while (values.size < count) {
            values.add(1)
        }
        while (values.size > count) {
            values.removeAt(values.lastIndex)
        }
        return values
    }

    /**
     * Open "items" dialog to choose desired dash item.
     */
    internal fun openDashPicker(i: Int, selectedId: Int) {
        val td = DashboardChooseItemDialog()
        td.configure(
            DashboardItems.Profile.TRACK_RECORD,
            object : DashboardChooseItemDialog.ItemSelectionCallback {
                // Loaded once when the dialog is set up. hasItem checks this snapshot, and addItem
                // overwrites slot i in it before saving the whole list.
                private val values = loadDashValues()

                override fun hasItem(optionId: Int): Boolean {
                    return values.contains(optionId)
                }

                override fun addItem(optionId: Int): Boolean {
                    // store data
                    values[i] = optionId

                    // save values
                    saveDashValues(values)

                    // update dash panel
                    updateDashOnPanel()

                    // close dialog
                    return true
                }
            },
            selectedId)
        Dialogs.show(td, activity, "DIALOG_TAG_CHOOSE_ITEM")
    }

    internal fun saveDashValues(values: List<Int>) {
        AppSettings.getInstance().putStringList("KEY_LI_TRACK_RECORDING_FRAG_DASH_V2",
                values.map { it.toString() })
    }

    /*******************************************************************/
    /** ATTACHMENTS ****************************************************/
    /*******************************************************************/

    fun onAttachmentAction(path: String, action: FilePathProvider.Change) {
        // get file
        val toFile = LayerHelper.attachmentFile(path)
        val attachmentFile = File(path)

        when (action) {
            FilePathProvider.Change.ADD -> {
                // read file to bytes
                val data = Attachment(path).getAsBytes()

                // write bytes back to file
                if (data != null) {
                    FileUtils2.write(data, toFile)
                }
            }

            FilePathProvider.Change.UPDATE -> {
                // look for specific attachment and store it
                attachments.getAttachments().forEach { attach ->
                    if (attach.name == path) {
                        // read data from attachment
                        val data = attach.getAsBytes()

                        // write bytes back to file
                        if (data != null) {
                            FileUtils2.write(data, toFile)
                        }
                    }
                }
            }

            FilePathProvider.Change.DELETE -> {
                // remove both files
                FileUtils2.delete(toFile)
                FileUtils2.delete(attachmentFile)
            }

            else -> {}
        }
    }
}
