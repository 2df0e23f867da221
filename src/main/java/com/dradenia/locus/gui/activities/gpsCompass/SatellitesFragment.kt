/*
 * Shows the state of the current location source: a 2D skyplot that can sit over a 3D OpenGL
 * scene, dashboard tiles for altitude, speed, accuracy, GPS time and satellite counts, a
 * start/stop button, a source chooser and a location simulation menu. Satellite callbacks pass
 * through updateSatellites into the shared companion cache, and refreshSkyplot then redraws the 2D
 * view and gives a copied list to the 3D renderer. Listener and EventBus registration are paired
 * in onStart and onStop, and the 3D surface gets onResume and onPause only while 3D mode is on.
 * Starting any simulation updates the button label and finishes the host activity.
 */
package com.dradenia.locus.gui.activities.gpsCompass

import o.show
import o.FabHelper

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.R

import java.io.File
import java.util.ArrayList

import o.BaseActivity
import o.ClassResolver
import o.Colors
import o.CoordinatesView
import o.Core
import o.CustomActivity
import common.CustomDialog
import o.DashboardHelper
import o.DashboardItemView
import o.DashboardVariables
import o.Directories
import o.Events
import o.FeatureAccess
import o.FeatureState
import o.FileHelper
import o.GeoLocation
import o.GpsListener
import o.GpsStatus
import o.Hints
import o.ListItem
import o.ListItemAdapter
import o.ListViewBuilder
import o.LoadMode
import o.LocationSourceManager
import o.LocationSourceType
import o.LocationState
import o.MenuHelper
import o.NmeaReader
import o.NmeaSimulation
import o.SatelliteInfo
import o.SatelliteView
import o.Settings
import o.SkyplotRenderer
import o.SkyplotSurfaceView
import o.StaticLocationSimulation
import o.TintedImage
import o.Toasts
import o.Track
import o.TrackChooser
import o.TrackLoader
import o.TrackSimulation
import o.UiHandler
import o.ResourceUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Fragment used to display GPS "compass" with basic information about received GPS signals.
 * @constructor default constructor of fragment
 */
internal class SatellitesFragment : FragmentEx(), GpsListener {

    // button used for selecting which GNSS system should be used
    private lateinit var btnGnssSource: ImageButton

    // button for GPS on/off
    private lateinit var btnOnOff: Button

    /**
     * Tile for horizontal accuracy, refreshed in onLocationChanged.
     */
    private lateinit var divAcc: DashboardItemView

    /**
     * Tile for altitude, refreshed in onLocationChanged.
     */
    private lateinit var divAlt: DashboardItemView

    /**
     * Tile for speed, refreshed in onLocationChanged; its visibility depends on a boolean
     * resource.
     */
    private lateinit var divSpeed: DashboardItemView

    /**
     * Tile for GPS time, taken from LocationState on every location update.
     */
    private lateinit var divTime: DashboardItemView

    // container for displaying number of satellites
    private lateinit var divSats: DashboardItemView

    /**
     * Nullable and used only through safe calls, so a layout without this view still works in both
     * skyplot modes.
     */
    private var gradientLayout: LinearLayout? = null

    // root view of this fragment
    private lateinit var inflatedView: View

    /**
     * Host activity, cast in onCreate; the fragment needs a CustomActivity host, otherwise the
     * cast throws.
     */
    private lateinit var act: CustomActivity

    /**
     * Coordinates panel that wraps the inflated view and is updated with each location.
     */
    private lateinit var cooView: CoordinatesView

    /**
     * Holds the 3D scene in 3D mode and is emptied when 2D mode is chosen.
     */
    private lateinit var ll3DContainer: LinearLayout

    // skyplot view with satellites
    private lateinit var satelliteView: SatelliteView

    // 3D scene displaying satellite positions
    private lateinit var spaceView: GLSurfaceView

    // main ViewGroup of this whole Fragment
    private lateinit var vgMain: ViewGroup

    // holder of current skyplot mode
    private var skyplotEnabled: Boolean = false

    // items of available GNSS sources
    private val sourceItems = Core.getGnss().getSourceItems()

    /**
     * Runs before onCreateView, which needs act for inflation, dialogs and the 3D renderer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu is never called and the simulation menu entry is
        // missing.
        setHasOptionsMenu(true)

        // Must be assigned here because every later callback dereferences act.
        act = activity as CustomActivity
    }

    /**
     * Inflates the layout, binds every lateinit view, sets up the tiles and buttons, and then
     * applies the skyplot mode, which relies on vgMain, satelliteView, gradientLayout and
     * ll3DContainer already being bound.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // create view for fragment
        val view = View.inflate(act, R.layout.satellites_fragment, null)
        // Kept so the rest of the fragment can reach the root view.
        inflatedView = view
        vgMain = view.findViewById(R.id.linear_layout_main)

        // prepare satellite view and add to layout
        satelliteView = view.findViewById<SatelliteView>(R.id.satellite_view_skyplot)
            .also { it.setListener(this) }
        // The 3D SkyplotSurfaceView is added here at runtime and is not part of the layout.
        ll3DContainer = view.findViewById(R.id.linear_layout_3d_container)
        gradientLayout = view.findViewById(R.id.linear_layout_gradient_01)

        // Built from the root view, so it must come after inflation.
        cooView = CoordinatesView(view)

        // Load altitude
        divAlt = view.findViewById<DashboardItemView>(R.id.dashboard_item_view_altitude).apply {
            // Binds the tile to the dashboard variable with this id; the value itself arrives
            // later through DashboardHelper.setAltitude.
            DashboardHelper.setup(this, 1003)
        }

        // Load speed
        divSpeed = view.findViewById<DashboardItemView>(R.id.dashboard_item_view_speed).apply {
            DashboardHelper.setup(this, 1101)
            // The speed tile stays visible only when the boolean resource is true.
            FabHelper.setVisible(this, ResourceUtils.getBool(R.bool.param_gps_screen_speed_value))
        }

        // Add accuracy
        divAcc = view.findViewById<DashboardItemView>(R.id.dashboard_item_view_accuracy).apply {
            // Uses the id of the horizontal accuracy variable; values come from
            // DashboardHelper.setAccuracy.
            DashboardHelper.setup(this, DashboardVariables.accuracyHor.id)
        }

        // Show num. of satellites
        divSats = view.findViewById<DashboardItemView>(R.id.dashboard_item_view_satellites).apply {
            // This tile shows the text "used | total" set in onGpsStatusChanged.
            DashboardHelper.setup(this, 1015)
        }
        // hide container of satellites view when the level is 2 or lower and the flag is set
        val viewSatContainer =
            view.findViewById<LinearLayout>(R.id.linear_layout_view_satellites_container)
        // Reads an integer level through reflection; any failure is unwrapped to its cause and
        // rethrown, so view creation fails and no fallback level is used.
        val level = try {
            Class.forName("o.\u028b\u01c3").getMethod("\u03b9").invoke(null) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The container is hidden only when both hold: level is 2 or less and the second
        // reflective flag is true. For example, level 3 leaves it visible whatever the flag says.
        if (level <= 2) {
            val enabled = try {
                Class.forName("o.\u028b\u01c3").getMethod("\u01c3").invoke(null) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The null check covers layouts that lack the container.
            if (enabled && viewSatContainer != null) {
                FabHelper.hide(viewSatContainer)
            }
        }

        // Show GPS time
        divTime = view.findViewById<DashboardItemView>(R.id.dashboard_item_view_time_gps).apply {
            // Binds the tile to its dashboard variable; the time is filled in onLocationChanged.
            DashboardHelper.setup(this, 1100)
        }

        // A click flips the source between started and stopped, based on
        // LocationSourceManager.isActive.
        btnOnOff = view.findViewById<Button>(R.id.btn_gps_on_off).apply {
            setOnClickListener {
                toggleGpsState()
            }
        }

        // Chooser for the location source; it is also the anchor of the delayed tooltip in
        // onResume.
        btnGnssSource = view.findViewById(R.id.btn_choose_source)
        btnGnssSource.apply {
            // Shown only when extra GNSS sources exist, so with an empty sourceItems the chooser
            // never appears.
            FabHelper.setVisible(this, sourceItems.isNotEmpty())
            TintedImage.from(R.drawable.ic_arrow_simple_up).tint(Colors.getIconColor())
                .applyTo(this)
            setOnClickListener {
                // The list is rebuilt on each click: internal GNSS with id 0, then the external
                // entry, then the sourceItems. The id of the chosen item goes directly to
                // LocationSourceManager.selectSource.
                val optionsMenu = ArrayList<ListItem>().apply {
                    add(ListItem(0L) {
                        titleRes = R.string.pref_gnss_internal
                        icon = R.drawable.ic_gps_on
                    })
                    add(ListItem.create(R.string.pref_gnss_external))
                }
                // add items for selection
                optionsMenu.addAll(sourceItems)
                CustomDialog.showList(
                    CustomDialog.Builder(act, true),
                    optionsMenu,
                    object : CustomDialog.OnItemSelected {
                        override fun onItemSelected(item: ListItem): Boolean {
                            // switch to the selected source
                            selectTrackOrSource(item.id)
                            // Returns true to report the selection as handled.
                            return true
                        }
                    })
            }
        }

        // update mode of skyplot
        updateSkyplotMode()

        // Returns the same view that is stored in inflatedView.
        return view
    }

    /**
     * Passes the list item id on unchanged; the internal entry uses 0.
     */
    private fun selectTrackOrSource(id: Long) {
        LocationSourceManager.selectSource(id)
    }

    // hold entire logic to toggle GPS state
    fun toggleGpsState() {
        // Asks for the opposite of the current state, so a running source is stopped and a stopped
        // one is started.
        val isActive = LocationSourceManager.isActive()
        setGpsEnabled(!isActive)
    }

    // enable or disable GPS connection
    private fun setGpsEnabled(isActive: Boolean) {
        // Stop path: the service is stopped and the shared satellite cache is emptied under its
        // lock, because the renderer copies it under the same lock.
        if (!isActive) {
            // deactivate GPS observer service
            LocationSourceManager.stop(requireActivity())

            // clear satellites
            synchronized(satelliteCache) {
                satelliteCache.clear()
            }
            // Redraws the 2D skyplot with the now empty cache.
            satelliteView.invalidate()
            // spaceView is only initialised in 3D mode; this guard keeps the lateinit property
            // from being read before it is set.
            if (skyplotEnabled) {
                spaceView.requestRender()
            }
        } else {
            // activate GPS observer service
            val srcService = LocationSourceManager

            // Start path: the manager is started with the host activity.
            srcService.start(requireActivity())
        }

        // update state of button and label near
        updateButtonText(btnOnOff)
        // The empty list makes updateSatellites clear the cache, so the satellite tile shows "0 |
        // 0" until real data arrives.
        onGpsStatusChanged(0, emptyList())
    }

    // update state of button to activate / deactivate GPS connection
    private fun updateButtonText(button: Button) {
        // true if an external device is the source of locations
        val isActive = LocationSourceManager.externalSourceId() != 0L

        // set text by the current type of the location source
        when (LocationSourceManager.getSourceType()) {
            // Label choice: GNSS shows a turn-off text, SIMULATION shows the turn-off-simulation
            // text, and any other type shows a turn-on text. Inside the GNSS and other branches
            // the wording depends on whether the external source id is non-zero, and that same
            // test picks the drawables set below.
            LocationSourceType.GNSS -> button.text =
                    if (isActive)
                        ResourceUtils.getS(R.string.turn_off_getting_external_locations)
                    else
                        ResourceUtils.getS(R.string.turn_off_getting_locations)

            // Simulation always gets the same label, whatever the external id.
            LocationSourceType.SIMULATION -> {
                button.text = ResourceUtils.getS(R.string.turn_off_simulation)
            }
            else -> button.text =
                    if (isActive)
                        // Turn-on wording for the external source when its id is non-zero.
                        ResourceUtils.getS(R.string.turn_on_getting_external_locations)
                    else
                        ResourceUtils.getS(R.string.turn_on_getting_locations)
        }

        // set auto on/off drawable if supported
        button.setCompoundDrawablesWithIntrinsicBounds(
            if (!isActive && Settings.gpsAutoOff.isEnabled())
                TintedImage.from(R.drawable.ic_gps_auto_off)
                    .tint(Colors.getButtonIconColor()).getDrawable()
            else null, null,
            if (isActive)
                TintedImage.from(R.drawable.ic_bluetooth_manager)
                    .tint(Colors.getButtonIconColor()).getDrawable()
            else null, null
        )
    }


    /**
     * Handles the result of the track chooser opened by pickTrack with request code 12019; all
     * other codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            12019 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing extra gives -1, which is logged and ignored, so no simulation
                    // starts.
                    val resultId = data.getLongExtra("id", -1)
                    if (resultId == -1L) {
                        Logger4.w("onActivityResult(), incorrect ID")
                        return
                    }
                    // Loads the track asynchronously behind a dialog; only on success does it
                    // start a track simulation, update the label and finish the activity.
                    TrackLoader.load(act, resultId, LoadMode.ASYNC_WITH_DIALOG, object : TrackLoader.Callback {
                        override fun onTrackLoaded(track: Track) {
                            LocationSourceManager.startSimulation(act, TrackSimulation(track))
                            updateButtonText(btnOnOff)
                            act.finish()
                        }

                        override fun onFailed() {
                        }
                    })
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // update current skyplot mode
    private fun updateSkyplotMode() {
        // Caches the setting so later code can tell whether spaceView exists and whether onResume
        // must rebuild the mode.
        skyplotEnabled = Settings.skyplot3d.get()

        // 2D mode: normal background, gradient hidden, any 3D view removed, and the skyplot draws
        // its full content.
        if (!skyplotEnabled) {
            vgMain.setBackgroundResource(R.drawable.var_custom_screen_bg)
            gradientLayout?.apply {
                FabHelper.hide(this)
            }
            ll3DContainer.removeAllViews()
            satelliteView.setDrawOnlyInfo(false)
        } else {
            // 3D mode: black background, gradient shown, and the 2D view draws only its info layer
            // above the scene.
            vgMain.setBackgroundColor(Color.BLACK)
            gradientLayout?.apply {
                FabHelper.show(this)
            }
            satelliteView.setDrawOnlyInfo(true)

            // add new instance of 3D scene
            val context = requireContext()
            // A new surface and renderer are created on every switch into 3D mode; onResume only
            // switches when the setting differs from skyplotEnabled.
            spaceView =
                SkyplotSurfaceView(context)
                    .also {
                        it.setRenderer(SkyplotRenderer(act), SkyplotSurfaceView.GlVersion.V11)
                    }
            // Both -1 values are ViewGroup.LayoutParams.MATCH_PARENT, so the scene fills the
            // container.
            ll3DContainer.addView(spaceView, -1, -1)
        }
    }

    /**
     * Starts receiving location and satellite callbacks and SourceChanged events while the
     * fragment is visible.
     */
    override fun onStart() {
        super.onStart()

        // add GPS listener and register for "connection" events
        LocationSourceManager.addListener(this)
        // Paired with unregister in onStop; EventBus throws if the same subscriber is registered
        // twice.
        EventBus.getDefault().register(this)
    }

    /**
     * Resumes the 3D scene, rebuilds the mode if the setting changed while the screen was away,
     * then fills the views at once instead of waiting for the next callbacks.
     */
    override fun onResume() {
        super.onResume()

        // inform skyplot
        if (skyplotEnabled) {
            // GLSurfaceView has to be told about lifecycle changes so its render thread resumes.
            spaceView.onResume()
        }

        // check skyplot situation
        if (skyplotEnabled != Settings.skyplot3d.get()) {
            updateSkyplotMode()
        }

        // update button
        updateButtonText(btnOnOff)

        // Fills the coordinates and tiles with the current location straight away.
        onLocationChanged(LocationState.getLocation())
        // An empty list clears the cache and shows "0 | 0" until satellites are reported again.
        onGpsStatusChanged(0, ArrayList())

        // After one second the tooltip is shown only if the fragment is still resumed or paused
        // and the chooser is visible; it uses a fixed key.
        UiHandler.postDelayed(1000L) {
            if (isResumedOrPaused() && FabHelper.isVisible(btnGnssSource)) {
                Hints.Tooltip.Builder(act, btnGnssSource).apply {
                    setKey("VIEW_HINT_CHOOSE_GNSS_SOURCE")
                    setTitle(ResourceUtils.getS(R.string.source_of_location))
                    setDescription(ResourceUtils.getS(R.string.source_of_location_hint))
                    setIcon(R.drawable.ic_gps_on)
                    show()
                }
            }
        }

    }

    /**
     * Pauses the GL render thread; this must match the onResume call made in 3D mode.
     */
    override fun onPause() {
        super.onPause()


        // inform skyplot
        if (skyplotEnabled) {
            spaceView.onPause()
        }
    }

    /**
     * Stops all callbacks and event delivery; paired with onStart.
     */
    override fun onStop() {
        super.onStop()

        // remove GPS listener and unregister from "connection" events
        LocationSourceManager.removeListener(this)
        EventBus.getDefault().unregister(this)
    }

    // fill menu with required components
    override fun onCreateOptionsMenu(
            menu: Menu,
            inflater: MenuInflater
    ) {
        // Menu item id 4 has to match the id checked in onOptionsItemSelected.
        MenuHelper.addItem(menu, act, 4 /* id */, R.string.location_simulation, R.drawable.ic_export, 0)
    }

    // handle the simulation menu item
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only id 4 is handled here; every other item goes to the superclass.
        when (item.itemId) {
            4 /* id */ -> {
                // expand simulation menu
                showSimulationMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Available only when FeatureAccess allows it; otherwise an unavailable notice is shown. The
     * dialog lists indoor simulation (id 1) every time, NMEA (id 2) only when .nmea files exist,
     * and track (id 3) only when the reflected feature state is enabled.
     */
    private fun showSimulationMenu() {
        if (FeatureAccess.getInstance().isAvailable()) {
            //Create and update the list
            val optionsMenu = ArrayList<ListItem>().apply {
                //Location from current device location
                add(ListItem(1L).apply {
                    titleRes = R.string.location_simulation_indoor
                    descriptionRes = R.string.location_simulation_indoor_desc
                    icon = R.drawable.ic_track_info
                })

                // The file list is read once, and the click handler uses this same array, so the
                // files offered match the state when the menu was built.
                val nmeaFiles = nmeaFiles()
                // Location from nmea files
                if (nmeaFiles.isNotEmpty()) {
                    add(ListItem(2L).apply {
                        titleRes = R.string.location_simulation_nmea
                        descriptionRes = R.string.location_simulation_nmea_desc
                        icon = R.drawable.ic_track_info
                    })
                }

                // Locations from a track
                val stateHolder = (ClassResolver.resolve('\u0000', 4, 4) as Class<*>)
                    .getField("\u0269").get(null)
                // Any reflection failure is unwrapped to its cause and rethrown, so the menu is
                // not shown.
                val trackState = try {
                    (ClassResolver.resolve('\u0000', 4, 4) as Class<*>)
                        .getMethod("\u0131").invoke(stateHolder) as FeatureState
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                if (trackState.isEnabled()) {
                    add(ListItem(3L).apply {
                        titleRes = R.string.location_simulation_track
                        descriptionRes = R.string.location_simulation_track_desc
                        icon = R.drawable.ic_track_info
                    })
                }

                // Null while the view is built; the click listener reads it at click time, after
                // the dialog has been assigned.
                var dialog: CustomDialog? = null

                val view = ListViewBuilder(requireContext()) {
                    setItems(this@apply, clickable = true)
                    setItemClickListener(object : ListItemAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: ListItemAdapter, item: ListItem, position: Int) {
                            // Ids map to the three actions; after any of them the dialog is
                            // dismissed.
                            when (item.id.toInt()) {
                                1 -> {
                                    useCurrentLocation()
                                }
                                2 -> {
                                    showNmeaFiles(nmeaFiles)
                                }
                                3 -> {
                                    pickTrack()
                                }
                            }
                            dialog?.dismiss()
                        }
                    })
                    autoCheckMode()
                    autoCheckUpdate()
                }.createView()

                // add drop down menu with all options
                dialog = CustomDialog.Builder(
                    context, true
                ).setTitle(ResourceUtils.getS(R.string.location_simulation))
                    .setIcon(R.drawable.ic_gps_on).setView(
                        view, false
                    ).create(CustomDialog.Width.MAX_W)
                // Shows the simulation dialog built above.
                dialog?.show()
            }
        } else {
            // Passes a fixed key and the host activity to the unavailable notice.
            FeatureAccess.getInstance().showUnavailable("points_filter_manager", activity as BaseActivity?)
        }
    }

    /**
     * Use current location
     */
    private fun useCurrentLocation() {
        // pick the source of the location by the current state
        val stateHolder = (ClassResolver.resolve('\u0000', 4, 4) as Class<*>)
            .getField("\u0269").get(null)
        // The reflected feature state decides the source: when enabled the core last location is
        // used, otherwise the last valid location from LocationState.
        val sourceState = try {
            (ClassResolver.resolve('\u0000', 4, 4) as Class<*>)
                .getMethod("\u0399").invoke(stateHolder) as FeatureState
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val loc: GeoLocation? = if (sourceState.isEnabled()) {
            Core.getLocations().getLastLocation()
        } else {
            LocationState.getLastValidLocation()
        }
        // With no location a toast is shown and the activity stays open; otherwise a static
        // simulation starts and the activity finishes.
        if (loc != null) {
            LocationSourceManager.startSimulation(
                act,
                StaticLocationSimulation(loc)
            )
            updateButtonText(btnOnOff)
            act.finish()
        } else {
            Toasts.showResource(
                R.string.unable_to_obtain_valid_location
            )
        }
    }

    /**
     * Show user selection of NMEA files
     */
    private fun showNmeaFiles(files: Array<File>) {
        // Guard for an empty array; showSimulationMenu offers this path only when files exist.
        if (files.isEmpty()) {
            Toasts.showText("T:No NMEA messages for simulation")
            return
        }
        val optionsMenu = ArrayList<ListItem>()

        // Each item uses its index as id and stores the File in data, which onItemSelected casts
        // back.
        for (i in files.indices) {
            optionsMenu.add(ListItem(i.toLong()).apply {
                title = files[i].name
                data = files[i]
            })
        }

        // add drop down menu with all options
        CustomDialog.showList(
            CustomDialog.Builder(
                act, true
            ).setTitleId(R.string.choose).setNegativeButton(
                R.string.close, CustomDialog.dismissListener
            ), optionsMenu,
            object : CustomDialog.OnItemSelected {
                override fun onItemSelected(item: ListItem): Boolean {
                    // Only File objects are placed in data above, so this cast matches the items
                    // built here.
                    val file = item.data as File
                    LocationSourceManager.startSimulation(
                        act,
                        NmeaSimulation(
                            NmeaReader(file)
                        )
                    )
                    updateButtonText(btnOnOff)
                    // Finishing the host activity after starting the simulation matches the other
                    // simulation paths.
                    act.finish()
                    return true
                }
            })
    }

    /**
     * Lists the NMEA directory with a case-insensitive suffix test, so "trip.nmea" and "TRIP.NMEA"
     * both match and "trip.txt" does not.
     */
    private fun nmeaFiles(): Array<File> {
        val folder = Directories.getDir(
            Directories.Type.NMEA
        )
        return FileHelper.listFiles(folder) { pathname ->
            pathname.name.endsWith(
                ".nmea",
                true
            )
        }
    }

    /**
     * Choose track from archive
     */
    private fun pickTrack() {
        // The result comes back to onActivityResult under request code 12019.
        TrackChooser.show(act, this, 12019)
    }

    /**
     * Update information about satellites in the cache
     *
     * @param gpsInfos new satellites
     */
    private fun updateSatellites(gpsInfos: List<SatelliteInfo>?): GpsStatus.Counts {
        // Clears the shared cache every time and refills it only when the list is non-null and a
        // source is active. It counts used and total satellites; for example, three satellites
        // with two used in the fix give used 2 and total 3.
        val usedInfo = GpsStatus.Counts()

        // update cache
        synchronized(satelliteCache) {
            satelliteCache.clear()
            // When no source is active the cache stays empty, so stale satellites are never drawn.
            if (gpsInfos != null && LocationSourceManager.isActive()) {
                for (i in gpsInfos.indices) {
                    // get item
                    val ui = gpsInfos[i]

                    // check used status
                    if (ui.isUsedInFix()) {
                        usedInfo.used++
                    }
                    usedInfo.total++

                    // add item to cache
                    satelliteCache.add(ui)
                }
            }
        }

        return usedInfo
    }

    /**
     * Only one place to refresh skyplot view accordingly.
     */
    private fun refreshSkyplot() {
        // refresh skyplot in any case
        satelliteView.invalidate()

        // refresh 3D scene if current mode in settings
        if (skyplotEnabled) {
            // update satellites
            (spaceView as? SkyplotSurfaceView)?.getSkyplotRenderer()
                ?.let { renderer ->
                    (renderer as SkyplotRenderer)
                        .setSatellites(synchronized(satelliteCache) { ArrayList<SatelliteInfo>(satelliteCache) })
                }

            // refresh scene
            spaceView.requestRender()
        }
    }

    /**
     * Reports background or foreground depending on whether the fragment is in the background.
     */
    override fun getListenerMode(): GpsListener.Mode {
        return if (isInBackground()) GpsListener.Mode.BACKGROUND else GpsListener.Mode.FOREGROUND
    }

    override fun onLocationChanged(location: GeoLocation) {
        // Posts the work to the UI thread because views are touched; errors are logged and not
        // rethrown.
        UiHandler.runOnUi {
            try {
                // update "Coo"
                cooView.update(location)

                // altitude
                DashboardHelper.setAltitude(divAlt, location)

                // speed
                DashboardHelper.setSpeed(divSpeed, location)

                // accuracy
                DashboardHelper.setAccuracy(divAcc, location)

                // update time
                val time = LocationState.getGpsTime()
                // The time comes from LocationState and not from the location that was passed in.
                DashboardHelper.setTime(divTime, time, true)
            } catch (e: Exception) {
                Logger4.e(e, "onLocationChanged($location)")
            }
        }
    }

    /**
     * Unlike onLocationChanged, this runs on the calling thread and is not posted to UiHandler. It
     * fills the cache, redraws both skyplots, and writes "used | total" into the satellite tile.
     */
    override fun onGpsStatusChanged(type: Int, sats: List<SatelliteInfo>) {
        try {
            // update satellites
            val usedInfo = updateSatellites(sats)

            // refresh views
            refreshSkyplot()

            // update view
            DashboardHelper.setValue(
                divSats, 0.0,
                usedInfo.used.toString() + " | " + usedInfo.total
            )
        } catch (e: Exception) {
            // Errors are logged with the type and list and are not passed back to the caller.
            Logger4.e(e, "onGpsStatusChanged($type, $sats)")
        }
    }

    /**
     * Runs on the main thread, so the button label can be set directly when the source changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Events.SourceChanged) {
        updateButtonText(btnOnOff)
    }

    /**
     * Always true for this fragment.
     */
    override fun isGpsScreen(): Boolean {
        return true
    }

    /**
     * Static state shared by every instance of the fragment and readable through satellites.
     */
    companion object {

        // list of visible satellites, filled in "updateSatellites" and only read elsewhere
        private val satelliteCache = ArrayList<SatelliteInfo>()

        /**
         * Returns the same list as the cache, not a copy, typed as a read-only List.
         */
        val satellites: List<SatelliteInfo>
            get() = satelliteCache
    }
}
