package com.dradenia.locus.gis.core

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import o.IntentProcessor
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import com.dradenia.locus.features.mainActivity.components.MacBase
import com.dradenia.locus.features.mainActivity.components.MacInfoPanel
import com.dradenia.locus.features.mainActivity.components.MacScreenLock
import com.dradenia.locus.features.mainActivity.components.StateUpdater
import com.dradenia.locus.features.mainActivity.components.stateUpdater
import com.dradenia.locus.features.mainActivity.panelHelper.PanelCapability
import com.dradenia.locus.features.mainActivity.panelHelper.PanelController
import com.dradenia.locus.features.mainActivity.panelHelper.PanelHelper
import com.dradenia.locus.gis.features.mainActivity.components.MacAddGeomControl
import com.dradenia.locus.gis.features.mainActivity.components.MacGuidancePanel
import com.dradenia.locus.gis.features.mainActivity.components.MacPanelBottom
import com.dradenia.locus.gis.features.mainActivity.components.MacPanelDashboard
import com.dradenia.locus.gis.features.mainActivity.components.MacPanelLeftExtra
import com.dradenia.locus.gis.features.mainActivity.components.MacPanelTop
import com.dradenia.locus.gis.features.mainActivity.components.MacPanelTopExtra
import com.dradenia.locus.gis.features.mainActivity.components.MacSelectionInfo
import o.ActivityProvider
import o.AppContext
import o.AppCore
import o.CustomActivity
import com.dradenia.locus.gui.fragments.MainCloseDialog
import common.AttributionFab
import o.BaseActivity
import o.HostActivity
import common.BottomSheet
import common.DrawerSpaceLayout
import o.CrsHelper
import o.CurveFitter
import common.DragEvents
import common.GisMode
import o.HardwareButtonPrefs
import app.Insets
import common.InsetsHelper
import common.LayoutComponent
import common.LayoutComponentFactory
import o.LogCategory
import o.LogLevel
import common.MainFragment
import common.MainPanel
import common.MapLayoutEvent
import o.MapViewport
import o.Project
import o.ResourceUtils
import o.ScaleView
import common.SheetEvents
import o.StoreItemsListener
import com.dradenia.locus.gis.features.mainActivity.map.MapTouchHandlerMain
import app.SystemBarsColors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import o.LogFormatter
import app.Logger4
import androidx.fragment.app.FragmentManager
import o.MainActivityHost
import o.PanelProvider

/**
 * Main map activity for GIS mode. It holds the current GisMode, drives the bottom sheet and keeps
 * map components clear of the sheet's height.
 */
class MainActivityGis : HostActivity(), MainActivityHost, PanelProvider {

    val mainPanel: MainPanel by lazy { MainPanel }

    /**
     * Panels of the screen: their visibility, layout and state; the settings reload them after a
     * change.
     */
    val panelHelper = PanelHelper(this, this)

    /**
     * Controller of a side panel, as the panel helper hands it the free height and the screen's
     * lock; this screen has no side panel.
     */
    val panelController: PanelController? = null

    /**
     * Parts of the screen told when the bounds left free by the panels change; no part of this
     * screen follows them.
     */
    val capabilities: List<PanelCapability> = emptyList()
    private lateinit var bottomSheet: BottomSheet
    private lateinit var toolbar: Toolbar

    /**
     * Map view of the screen, and its map.
     */
    val mapView = MainMap()

    /**
     * Main map of the screen.
     */
    val mainMap: MainMap
        get() = mapView.map

    /**
     * Controller of the map (its mode), from the map settings of the app's state.
     */
    val mapController
        get() = AppContext.state.mapSettings.mapController

    /**
     * Track recording panel of the screen.
     */
    val trackRecordingPanelController by lazy { TrackRecordingPanelController(this) }

    /**
     * Switcher of the panels at the top of the screen.
     */
    val panelSwitcher = PanelSwitcher()

    // controller of the toolbar menu
    private val macCtrl by lazy { MacController(this) }

    /**
     * Controller that takes over the toolbar menu while a tool works.
     */
    fun macController(): MacController = macCtrl

    /**
     * Controller of the GIS tools of the screen, which the main menu's measuring action updates;
     * the measuring tool itself exists nowhere in the sources, so it spreads a change of the
     * screen's state only.
     */
    fun gisController(): StateUpdater = stateUpdater

    /**
     * Actual mode of GIS activity.
     */
    var mode : GisMode = GisMode.DEFAULT
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // attach activity to the application core, as the main screen, before its layout and
        // components are built
        AppCore.attach(this)
        ActivityProvider.setMainActivity(this)
        super.onCreate(savedInstanceState)
        handleLaunchActions()
        app.LicenseManager.onMainActivityInitialized(this)
    }

    // apply mode to layout (transit of bottom sheet)
    fun applyMode(newMode: GisMode) {
        // bottomSheet is lateinit, so calling this before onLayoutReady throws
        // UninitializedPropertyAccessException.
        mode = newMode
        bottomSheet.update(newMode)
    }

    // manage mode when back button is pressed
    override fun handleBackPress() {
        // When the sheet is not expanded, this override does nothing further.
        if (bottomSheet.isExpanded()) {
            // if sheet is expanded, just collapse
            bottomSheet.collapse()
        }
    }

    // back press not taken by the sheet asks whether to close the app
    override fun handleBackPress(type: CustomActivity.BackPressType): Boolean {
        val sheetExpanded = bottomSheet.isExpanded()
        super.handleBackPress(type)
        return sheetExpanded || MainCloseDialog.handleCloseRequest(this)
    }

    override fun onActivityResume() {
        mainPanel.onResume()
    }

    override fun onActivityStart() {
        bottomSheet.isLocked = true
        mainPanel.onStart()
    }

    override fun onPauseActivity() {
        mainPanel.onPause()
    }

    override fun onStop() {
        mainPanel.onStop()
        super.onStop()
    }

    /** Shows the dashboard panel; [path] names the dashboard file chosen. */
    fun openDashboard(path: String) {
        components.filterIsInstance<MacPanelDashboard>().forEach { it.setShown(true) }
    }

    /** Hides the dashboard panel (the panel always animates). */
    fun closeDashboard(animate: Boolean) {
        components.filterIsInstance<MacPanelDashboard>().forEach { it.setShown(false) }
    }

    override fun addComponents(comps: ArrayList<MacBase>) {
        comps.add(MacPanelTop(this))
        comps.add(MacPanelTopExtra(this))
        comps.add(MacPanelDashboard(this))
        comps.add(MacPanelBottom(this))
        comps.add(MacPanelLeftExtra(this))
        comps.add(MacSelectionInfo(this))
        comps.add(MacInfoPanel(this))
        comps.add(MacAddGeomControl(this))
        comps.add(MacGuidancePanel(this))
        comps.add(MacScreenLock(this))
    }

    // the panels' items in the toolbar menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val used = panelHelper.createMenu(menu)
        return super.onCreateOptionsMenu(menu) || used
    }

    // a picked item goes to the first panel that takes it
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return panelHelper.handleMenuItem(item) || super.onOptionsItemSelected(item)
    }

    // the panels the panel helper manages: the screen's components
    override fun fillPanels(panels: MutableList<MacBase>) {
        panels.addAll(components)
    }

    /**
     * The panels were laid out in [layout]: the map's components follow the new layout.
     */
    fun applyPanelLayout(@Suppress("UNUSED_PARAMETER") layout: DrawerSpaceLayout) {
        mainPanel.refresh()
    }

    override val isImmersiveMode: Boolean get() {
        return HardwareButtonPrefs.prefs().isEnabled
    }

    override val defaultSystemBarsColors: SystemBarsColors get() {
        val stbColor = ResourceUtils.getColor(R.color.color_primary)
        val nvbColor = ResourceUtils.getColor(R.color.color_navigation_bar_immersive)
        val icColor = ResourceUtils.getColor(R.color.color_primary)
        return SystemBarsColors(stbColor, false, nvbColor, false, true, icColor)
    }

    override fun onInsetsChanged(insets: Insets) {
        this.insets.value = insets
        InsetsHelper.applyInsets(toolbar, insets)
    }

    override fun onLayoutReady(root: View) {
        // set basic components
        MapLayout.setBasicComponents(true)

        // init bottom sheet
        bottomSheet = BottomSheet(this,
                root.findViewById<View>(com.dradenia.locus.core.gis.R.id.bottom_sheet_view) as ViewGroup)
        // Sheet state follows the mode that is current when the layout is built, which may still
        // be DEFAULT.
        bottomSheet.update(mode)

        // init main toolbar
        toolbar = root.findViewById<View>(R.id.toolbar_top) as Toolbar
        panelSwitcher.attach(root.findViewById(R.id.main_top))

        // attach FAB to attribution handler
        val compContainer = root.findViewById<ViewGroup>(com.dradenia.locus.core.gis.R.id.map_view_components)!!
        MapLayout.attribution.attachFab(
                compContainer.findViewById<AttributionFab>(com.dradenia.locus.core.gis.R.id.fab_attribution))

        // attach map scale
        val mapScaleView = compContainer.findViewById<View>(com.dradenia.locus.core.gis.R.id.map_scale)
        // Scale options are applied only if the layout provides a real ScaleView.
        if (mapScaleView is ScaleView) {
            mapScaleView.setStretchDirection(ScaleView.StretchDirection.RIGHT)
            mapScaleView.setOrientation(ScaleView.Orientation.DOWN)
            MapLayout.attribution.attachScale(mapScaleView)
        }

        // refresh main panel
        mainPanel.refresh()

        // load the panels' settings and lay them out
        panelHelper.reloadPanels()
        panelHelper.refreshPanelLayouts()
    }

    override fun createStoreItemsListener(): StoreItemsListener {
        return MapTouchHandlerMain(this)
    }

    override fun createLayoutComponents(container: LinearLayout): List<LayoutComponent> {
        val items = ArrayList<LayoutComponent>()

        items.add(LayoutComponentFactory.create(this, container))

        return items
    }

    override fun onMapLayoutEvent(@Suppress("UNUSED_PARAMETER") e: MapLayoutEvent) {
        updateBottomMargin()
    }

    // update map component bottom margin, when sheet component change it's size
    fun updateBottomMargin() {
        val mapLayoutBottom = MapLayout.getBottom()
        // Part of the map covered by the sheet. For example, a map bottom of 1920 px and a sheet
        // top of 1500 px give 420 px.
        val margin1 = mapLayoutBottom - bottomSheet.getSheetView().top

        // if MuGuidanceComponent is visible, also apply its height
        val muGuidanceComp = ComponentRegistry.find(MacGuidancePanel::class.java)
        // Guidance panel height is added only while that panel is visible. With a 120 px panel and
        // margin1 of 420, margin2 is 540.
        val margin2 = if (muGuidanceComp?.isVisible() == true) muGuidanceComp.height() + margin1 else margin1

        // update margin
        MapLayout.attribution.setOffsets(0, margin2)

        // set margin for bottom map components
        BottomMarginHelper.setBottomMargin(
                ResourceUtils.getDimen(R.dimen.floating_action_button_size) + margin2 +
                        ResourceUtils.getDimen(R.dimen.floating_action_button_size))
        BottomMarginHelper.refresh()

        // logging
        val log = LogCategory.default
        // The level check avoids building the message when debug output is off.
        if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(log, null),
                    "notifyOnBottomMarginChange(), step2: $margin2, $margin1")
        }

        // notify event bus
        EventBus.getDefault().post(SheetEvents.BottomMarginChanged(margin1))
    }

    /**
     * Save all appropriate state from the activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // save panels' states
        panelHelper.saveState(outState)

        // save actual GIS state
        outState.putString("mainActGisState", mode.name)
    }

    /**
     * This method is called after [.onStart] when the activity is being re-initialized from a previously saved state, given here in savedInstanceState. Derived
     * classes should call through to the base class implementation. Implementations of this
     * method are guaranteed to be called between onStart() and onPostCreate(Bundle).
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // This key must match the one written in onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState)

        // restore panels' states
        panelHelper.restoreState(savedInstanceState)

        // restore GIS state
        val state = savedInstanceState.getString("mainActGisState")
        // A missing saved name falls back to DEFAULT. A name that matches no GisMode constant
        // makes valueOf throw IllegalArgumentException. The restored mode also goes through the
        // sheet, so bottomSheet must already be set up by onLayoutReady.
        applyMode(state?.let { GisMode.valueOf(it) } ?: GisMode.DEFAULT)
    }

    /**
     * Called, when sheet view appear for user.
     * @param e event with displayed project
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: SheetEvents.SheetStateEvent) {
        // reset GIS mode
        applyMode(GisMode.DEFAULT)
        // Any sheet state change resets the mode, but the project is reloaded only when the sheet
        // has opened.
        if (e.getState() == SheetEvents.SheetStateEvent.SheetState.OPENED) {
            refreshProject(e.project)
        }
    }

    /**
     * Receives drag events for map item.
     * @param e event of drag&drop operation
     */
    override fun onDispatchDrag(e: DragEvents.DragEnd) : Boolean {
        // Drag is consumed if either the main panel or the bottom sheet takes it.
        return mainPanel.isHandled || bottomSheet.canHandleDrag()
    }

    /**
     * Refresh project in map view.
     * @param pd project data to display
     */
    private fun refreshProject(pd: Project) {
        // update toolbar menus
        invalidateOptionsMenu()

        // refresh maps attributes
        val name = CrsHelper.get().crsManager.crsNameFor(pd.projection)
        // Blank or missing CRS name leaves the map CRS unchanged and only logs an error.
        if (!name.isNullOrBlank()) {
            val content = AppContext.mapContent()
            // Without a calibration for the projection, a default MapViewport is used.
            val viewport = CurveFitter.calibrationFor(pd.projection) ?: MapViewport()
            content.setCrs(name, viewport)
        } else {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(log, null),
                        "refreshProject($pd), unable to find ${pd.projection} projection")
            }
        }
    }

    override fun getLayoutId(): Int {
        return com.dradenia.locus.core.gis.R.layout.main_activity
    }

    override val isEdgeToEdge: Boolean get() {
        return true
    }

    override fun isForceToolbarMenuItemsVisible(): Boolean {
        return true
    }

    override fun getFragmentClass(): Class<out Fragment> {
        return MainFragment::class.java
    }

    /**
     * True while the screen runs and its layout is ready.
     */
    override fun isResumable(): Boolean {
        return !isFinishing && !isDestroyed && ::bottomSheet.isInitialized
    }

    /**
     * Open main menu fragment.
     */
    override fun openMainMenu() {
        val cls = getSideMenuFragment()
        if (cls != null) {
            openDrawer(cls, null, false)
        } else {
            Logger4.w("openMainMenu(), side menu not set")
        }
    }

    /**
     * Get main menu fragment class.
     * @return `Class` instance of application main menu
     */
    fun getSideMenuFragment(): Class<out Fragment>? = app.MainMenuFragment::class.java

    /**
     * Close currently opened side panel (the main menu, shown in the screen's content).
     */
    override fun closeSidePanel() {
        getSideMenuFragment()?.let {
            supportFragmentManager.popBackStack(it.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Results of the screens started from the main screen (the coordinates editor of a map
     * selection's point, ...) reach the map's components as events.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EventBus.getDefault().post(o.EventBusEvents.ActivityResultEvent(requestCode, resultCode, data))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // handleLaunchActions reads the activity's intent, so the new one is stored first
        setIntent(intent)
        handleLaunchActions()
    }

    /**
     * Runs what the intent that opened the screen asks for (a link or file from another app),
     * once per intent (as o/MainActivityBase.handleLaunchActions).
     */
    private fun handleLaunchActions() {
        val intent = intent ?: return
        if (intent.getBooleanExtra("used", false)) {
            return
        }
        intent.putExtra("used", true)
        IntentProcessor.process(this, intent)
    }
}
