/*
 * Shows the GNSS satellite screen: a skyplot drawn either as a 2D view or over an OpenGL surface,
 * a set of dashboard items (altitude, speed, accuracy, DOP values, GNSS mode, satellite counts,
 * GPS time), and buttons to toggle or choose the location source. The fragment registers with
 * GpsSourceManager and the EventBus between start and stop. Location callbacks are posted to the
 * UI handler to refresh the panel and dashboard. Satellite callbacks rebuild the shared companion
 * list under its lock, then redraw the skyplot and the count item. Picking a simulation in the
 * source dialog installs a new source through GpsSourceManager and finishes the activity.
 * onCreateFragmentView must run before any lifecycle or listener method, because those use the
 * lateinit views it assigns.
 */
package o

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import app.Logger4
import icons.IconBuilder
import common.UnitFormatters

/**
 * Implements BackgroundTask and SatelliteController so GpsSourceManager can push locations and
 * satellite lists into it. It is retained across configuration changes, so its fields outlive one
 * activity instance.
 */
class SatellitesFragment : BaseFragment(), BackgroundTask, SatelliteController {

    companion object {

        const val LIMIT = 8
        /**
         * Shared by every instance through the companion. Every write and copy in this class
         * happens inside synchronized(satellites), so the list object itself is the lock.
         */
        private val satellites = mutableListOf<GnssSatellite>()

        /**
         * Returns the live list, not a copy, typed as read-only. It is the same object the class
         * locks on, so a reader can synchronize on the result to avoid seeing it mid-rebuild.
         */
        fun getSatellites(): List<GnssSatellite> {
            return satellites
        }
    }

    /**
     * Assigned in both onCreateFragment and onCreateFragmentView. It is used for dialogs, source
     * switching, the GL renderer and finish().
     */
    private lateinit var activity: BaseActivity

    // source manager
    private lateinit var sourceButton: ImageButton
    private lateinit var gpsButton: Button

    /**
     * Receives each location in onLocationChanged; its constructor takes the inflated root view.
     */
    private lateinit var satellitesPanel: SatelliteViewHolder
    /**
     * Shows "used | total" satellites, written by onSatellites rather than by DashboardUpdater.
     */
    private lateinit var satellitesItem: DashboardItemView
    /**
     * Kept out of dashboardValues, so DashboardUpdater.refresh never touches it; onLocationChanged
     * sets its time directly.
     */
    private lateinit var gpsTimeItem: DashboardItemView

    /**
     * Root view of layout.
     */
    private lateinit var rootView: View
    /**
     * Nullable and always accessed with ?. so a layout without this view still works.
     */
    private var gradientLayout: LinearLayout? = null
    private lateinit var container3d: LinearLayout

    // GL
    private lateinit var skyplotView: Satellite2DView
    /**
     * Mirrors the 3D preference as last applied by updateVisibility. glView is assigned only when
     * this is true, so every glView access is guarded by it to avoid reading an uninitialized
     * lateinit.
     */
    private var useGl = false
    private lateinit var mainLayout: ViewGroup
    private lateinit var glView: GLSurfaceView

    /**
     * Dashboard items by their value type.
     */
    private val dashboardValues = LruTileMap<DashboardItemView>()

    /**
     * List entries of external location sources.
     */
    private val menuItems = AppContext.getExternalSources().getListItems()

    /**
     * Runs once per retained instance; the activity reference taken here is replaced again in
     * onCreateFragmentView.
     */
    override fun onCreateFragment(savedInstanceState: Bundle?) {
        super.onCreateFragment(savedInstanceState)

        // setup fragment
        setRetainFragment(true)

        // set context
        activity = activityCompat!! as BaseActivity
    }

    override fun onCreateFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // refresh context, the retained fragment outlives its activity
        activity = activityCompat!! as BaseActivity
        // Inflated with a null parent; the caller attaches the returned view.
        val frag = View.inflate(activity, R.layout.satellites_fragment, null)
        rootView = frag

        // init views
        mainLayout = frag.findViewById<View>(R.id.linear_layout_main) as ViewGroup
        (frag.findViewById<View>(R.id.satellite_view_skyplot) as Satellite2DView).apply {
            // The skyplot reports satellite interactions back to this fragment as
            // SatelliteController.
            setSatelliteListener(this@SatellitesFragment)
            skyplotView = this
        }
        container3d = frag.findViewById<View>(R.id.linear_layout_3d_container) as LinearLayout
        gradientLayout = frag.findViewById(R.id.linear_layout_gradient_01)
        // The holder locates its own child views inside the inflated root.
        satellitesPanel = SatelliteViewHolder(frag)

        // altitude item
        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_altitude).apply {
            // where to get units
            val params: UnitFormatters.Value = if (UnitPrefs.rbgDistanceUnitsUseSystem.value) {
                // Same formatter family either way; the choice only decides whether distances
                // follow system or app units. Its typeId keys both the view setup and the
                // dashboardValues entry, so refresh can find the view.
                UnitFormatters.altitudeWithSystemUnits()
            } else {
                UnitFormatters.altitudeWithOwnUnits()
            }
            // Setup and map key use the same id, so values of this type reach this view.
            DashboardHelper.setup(this, params.typeId)
            dashboardValues.put(params.typeId, this)
        }

        // speed item
        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_speed).apply {
            // The same literal type id is used for setup and as the map key, matching the pattern
            // of the other items.
            DashboardHelper.setup(this, 1101)
            dashboardValues.put(1101, this)

            // control visibility
            setVisible(ResourceUtils.getBool(R.bool.param_gnss_screen_display_speed))
        }

        // accuracy items
        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_acc_hor).apply {
            DashboardHelper.setup(this, UnitFormatters.accuracyHorizontal().typeId)
            dashboardValues.put(UnitFormatters.accuracyHorizontal().typeId, this)
        }

        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_acc_ver).apply {
            DashboardHelper.setup(this, UnitFormatters.accuracyVertical().typeId)
            dashboardValues.put(UnitFormatters.accuracyVertical().typeId, this)

            // control visibility
            setVisible(ResourceUtils.getBool(R.bool.param_gnss_screen_display_acc_ver))
        }

        // visibility part, DOP views are displayed by parameter or by a runtime check
        val dopLayout = frag.findViewById<View>(R.id.linear_layout_bottom_dop)
        // When the resource flag is true the DOP row is simply shown. Otherwise visibility comes
        // from a three-step reflective chain: read a static field of a class obtained from
        // ClassResolver, call a method on that value, then call a Boolean method on the result.
        val dopVisible = if (!ResourceUtils.getBool(R.bool.param_gnss_screen_display_dop)) {
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // First step: the holder object is the static field value (get(null)) of the resolved
            // class.
            val holder = (ClassResolver.resolve(15 - elapsedRealtimeNanos.compareTo(0L),
                    (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                    TextUtils.lastIndexOf("", '0', 0) + 36) as Class<*>)
                    .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            // Second step: a no-argument method invoked on the holder yields the object queried
            // next.
            val target = try {
                (ClassResolver.resolve(14 - TextUtils.getOffsetAfter("", 0),
                        View.combineMeasuredStates(0, 0).toChar(),
                        TextUtils.lastIndexOf("", '0') + 36) as Class<*>)
                        .getMethod("RemoteActionCompatParcelizer").invoke(holder)
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                // surfaces the original exception, or the throwable itself when there is no cause.
                throw e.cause ?: e
            }
            // Third step: the Boolean returned here is the visibility, and a non-Boolean result
            // fails the cast.
            try {
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                (ClassResolver.resolve(currentThreadTimeMillis.compareTo(-1L) + 11,
                        (zoomControlsTimeout.compareTo(0L) + 53180).toChar(),
                        Process.getGidForName("") + 10) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(target) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            true
        }
        // Applies whichever branch decided visibility.
        dopLayout.setVisible(dopVisible)

        val separator = frag.findViewById<View>(R.id.view_separator_02)
        // The separator runs its own chain independently of dopVisible, using the same field and
        // method names, so both are re-evaluated on every view creation.
        val separatorVisible = if (!ResourceUtils.getBool(R.bool.param_gnss_screen_display_dop)) {
            val holder = (ClassResolver.resolve(13 - TextUtils.lastIndexOf("", '0', 0, 0),
                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                    TextUtils.getOffsetAfter("", 0) + 35) as Class<*>)
                    .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            // Same second step as for the DOP row; the reflective call throws on any failure
            // rather than defaulting.
            val target = try {
                val first = (ViewConfiguration.getFadingEdgeLength() shr 16) + 14
                val second = View.MeasureSpec.getSize(0).toChar()
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                (ClassResolver.resolve(first, second, zoomControlsTimeout.compareTo(0L) + 34) as Class<*>)
                        .getMethod("RemoteActionCompatParcelizer").invoke(holder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Boolean result gives the separator visibility; exceptions propagate out of view
            // creation.
            try {
                val maxVolume = AudioTrack.getMaxVolume()
                (ClassResolver.resolve(maxVolume.compareTo(0.0f) + 11,
                        (53181 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                        9 - ExpandableListView.getPackedPositionType(0L)) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(target) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            true
        }
        separator.setVisible(separatorVisible)

        // other items
        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_hdop).apply {
            DashboardHelper.setup(this, UnitFormatters.hdop().typeId)
            dashboardValues.put(UnitFormatters.hdop().typeId, this)
        }

        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_vdop).apply {
            DashboardHelper.setup(this, UnitFormatters.vdop().typeId)
            dashboardValues.put(UnitFormatters.vdop().typeId, this)
        }

        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_pdop).apply {
            DashboardHelper.setup(this, UnitFormatters.pdop().typeId)
            dashboardValues.put(UnitFormatters.pdop().typeId, this)
        }

        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_gnss_mode).apply {
            DashboardHelper.setup(this, UnitFormatters.gnssMode().typeId)
            dashboardValues.put(UnitFormatters.gnssMode().typeId, this)

            // control visibility
            setVisible(ResourceUtils.getBool(R.bool.param_gnss_screen_display_gnss_quality))
        }

        // satellites formatter is different
        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_satellites).apply {
            // Uses its own type id; the reference is also kept so onSatellites can write the
            // counts string.
            DashboardHelper.setup(this, 1015)
            dashboardValues.put(1015, this)
            satellitesItem = this
        }

        // hide satellites container if the runtime check requires it
        val satLayout: LinearLayout? = frag.findViewById(R.id.linear_layout_view_satellites_container)
        // Reads an Int from the static method write of class o.access$300 loaded by name; a
        // missing class or method propagates out of view creation.
        val level = try {
            Class.forName("o.access\$300").getMethod("write").invoke(null) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The second flag is consulted only when the level is 2 or lower. For example, a level of
        // 3 leaves the container visible without calling the second method.
        if (level <= 2) {
            val hideContainer = try {
                Class.forName("o.access\$300").getMethod("MediaBrowserCompat\$ItemReceiver").invoke(null) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Hides only when the flag is true and the layout actually contains the container.
            if (hideContainer && satLayout != null) {
                satLayout.hide()
            }
        }

        // gps time item
        frag.findViewById<DashboardItemView>(R.id.dashboard_item_view_time_gps).apply {
            // Configured but not registered in dashboardValues; see gpsTimeItem.
            DashboardHelper.setup(this, 1100)
            gpsTimeItem = this
        }

        // two buttons
        frag.findViewById<Button>(R.id.btn_gps_on_off).also {
            // The toggle button inverts the current source state through onGpsToggle.
            it.setOnClickListener { onGpsToggle() }
            gpsButton = it
        }
        sourceButton = frag.findViewById(R.id.btn_choose_source)
        // Opens the source picker dialog built in addSources.
        sourceButton.setOnClickListener { addSources() }

        // Must come after skyplotView, mainLayout, container3d and gradientLayout are assigned,
        // since updateVisibility reads them all.
        updateVisibility()

        return frag
    }

    /**
     * Passes the value to GpsSourceManager.setActiveGnss. It is called both with the current
     * activeGnss on resume and with the id of a picked dialog entry, such as 0 for the internal
     * receiver.
     */
    private fun setGpsRunning(interval: Long) {
        GpsSourceManager.setActiveGnss(interval)
    }

    /**
     * Selecting this screen toggles the source just like the button.
     */
    override fun onSelected() = onGpsToggle()

    fun onGpsToggle() {
        // The requested state is the opposite of the current one. If a GNSS or simulation source
        // is active, running becomes false and the source is switched off.
        val running = !GpsSourceManager.isGnssOrSimulation()
        setGpsRunningState(running)
    }

    /**
     * Set GPS running state.
     */
    private fun setGpsRunningState(running: Boolean) {
        // Stopping clears the shared list before the redraw, so the skyplot and GL view draw no
        // satellites.
        if (!running) {
            // Deactivates the GPS source for the current activity.
            GpsSourceManager.setSource(requireActivityCompat(), false)

            // clear all satellites
            synchronized(satellites) { satellites.clear() }

            // invalidate skyplot view
            skyplotView.invalidate()
            // glView exists only in 3D mode, hence the guard.
            if (useGl) {
                glView.requestRender()
            }
        } else {
            // start location source
            GpsSourceManager.setSourceGnss(requireActivityCompat())
        }

        // set text to button
        updateGpsButton(gpsButton)

        // reset dashboard values
        onSatellites(0, emptyList())
    }

    /**
     * Derives the button text and icons from GpsSourceManager state. It is called after every
     * source change, on resume and on SourceChanged events.
     */
    private fun updateGpsButton(button: Button) {
        // Any nonzero activeGnss counts as running.
        val running = GpsSourceManager.activeGnss != 0L

        // build text for button state
        val text = when (GpsSourceManager.sourceMode()) {
            // Example: in GNSS mode with activeGnss 0, the text is turn_off_getting_locations. In
            // a mode other than GNSS or SIMULATION with a nonzero activeGnss, the text is
            // turn_on_getting_external_locations.
            GnssSourceMode.GNSS -> when (running) {
                true -> ResourceUtils.getString(R.string.turn_off_getting_external_locations)
                else -> ResourceUtils.getString(R.string.turn_off_getting_locations)
            }
            // Simulation mode has a single text regardless of running.
            GnssSourceMode.SIMULATION -> ResourceUtils.getString(R.string.turn_off_simulation)
            else -> when (running) {
                true -> ResourceUtils.getString(R.string.turn_on_getting_external_locations)
                else -> ResourceUtils.getString(R.string.turn_on_getting_locations)
            }
        }

        // change values for displaying
        button.text = text

        // control possible icon auto-off displaying
        var iconAutoDisabled: Drawable? = null
        // The auto-off icon appears only when nothing runs and the screen auto-off preference is
        // active.
        if (!running && DisplayPrefs.rbgScreenGpsAutoOff.isAutoOffActive()) {
            iconAutoDisabled = IconBuilder.create(R.drawable.ic_gps_auto_off).tint(ThemeColors.palette.icon).build()
        }

        // icon to distinguish external and internal source
        var iconType: Drawable? = null
        // Running shows the external-source icon on the right; left and right drawables may both
        // be null, which clears them.
        if (running) {
            iconType = IconBuilder.create(R.drawable.ic_gnss_external).tint(ThemeColors.palette.icon).build()
        }

        // set icons
        button.setCompoundDrawablesWithIntrinsicBounds(iconAutoDisabled, null, iconType, null)
    }

    /**
     * Handles results the fragment requested itself and delegates the rest.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {

            // item picked for track simulation
            12019 -> {
                // A cancelled or empty result for this request code leaves the when without any
                // action.
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // read ID
                    val id = data.getLongExtra("id", -1L)
                    // -1 is the getLongExtra default, so it means the id extra was absent or
                    // explicitly -1.
                    if (id == -1L) {
                        Logger4.e(null, "onActivityResult(), incorrect ID")
                        return
                    }

                    // load selected item
                    TrackLoader.load(id, ExecutionMode.ASYNC_WITH_DIALOG, object : TrackLoader.Callback {

                        // Runs after the asynchronous load with a dialog: it installs a replay
                        // source built from the loaded track, refreshes the button, then closes
                        // the activity.
                        override fun onLoaded(mapData: TrackRecord) {
                            // create location source from the data
                            GpsSourceManager.setSource(activity, ReplayLocationSource(mapData))

                            // set text to button
                            updateGpsButton(gpsButton)
                            activity.finish()
                        }

                        // Load errors are ignored here, leaving the current source unchanged.
                        override fun onError() {}
                    })
                    return
                }
            }

            // SUPERCLASS REQUEST
            else -> {
                // Any request code other than 12019 goes to the base class.
                super.onFragmentResult(requestCode, resultCode, data)
                return
            }
        }
    }

    /**
     * Switches between 2D and 3D presentation from the preference. It is called at view creation
     * and on resume when the preference no longer matches useGl.
     */
    private fun updateVisibility() {
        // useGl is updated first, so later guards in pause and resume follow the new mode.
        useGl = PrefsRegistry.gpsSkyplot3dMode.value

        // check what type should be displayed
        if (!useGl) {
            // 2D mode restores the themed background and drops any GL surface from container3d.
            mainLayout.setBackgroundResource(R.drawable.var_custom_screen_bg)
            gradientLayout?.hide()

            // remove possible GL surface
            container3d.removeAllViews()

            // draw complete skyplot
            skyplotView.setDrawOnlyInfo(false)
            // Returning early leaves glView untouched, so it may still reference an old surface
            // that is no longer attached.
            return
        }

        // set black background
        mainLayout.setBackgroundColor(-0x1000000)

        // show gradient layout
        gradientLayout?.show()

        // update view to display only satellite info
        skyplotView.setDrawOnlyInfo(true)

        // start GL view
        val surfaceView = RendererSurfaceView(requireContextCompat())
        // A new surface and renderer are built on every switch into 3D mode, using EGL version
        // 1.1.
        surfaceView.setRenderer(SkyplotRenderer(activity), RendererSurfaceView.EglVersion.V11)
        // Assigned before being added, so guards on useGl can now reach glView.
        glView = surfaceView

        // add view to container3d container
        container3d.addView(glView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * Paired with onStop2, which removes the same listener and unregisters from the bus.
     */
    override fun onStartFragment() {
        super.onStartFragment()

        // register gps location listener
        GpsSourceManager.addListener(this)

        // send fragment to event bus
        EventBus.getDefault().register(this)
    }

    /**
     * Resumes the GL surface, reapplies the mode if the preference changed while away, then
     * refreshes the button and resets the dashboard.
     */
    override fun onResumeFragment() {
        super.onResumeFragment()

        // resume GL view
        if (useGl) {
            // Resumes the surface of the previous mode before any mode switch below.
            glView.onResume()
        }

        // update mode if needed
        if (useGl != PrefsRegistry.gpsSkyplot3dMode.value) {
            // Rebuilds the views only when the preference differs from the applied mode.
            updateVisibility()
        }

        // update button options
        updateGpsButton(gpsButton)

        // apply location interval and reset dashboard
        setGpsRunning(GpsSourceManager.activeGnss)
        // Passing an empty list resets the counts to "0 | 0" and clears the shared list.
        onSatellites(0, ArrayList())

        // check if hint for location source should be displayed
        UiHandler.postDelayed(1000L) {
            // verify if this fragment is visible
            if (!isResumedOrPaused()) {
                // The delayed check guards against the fragment having been stopped during the one
                // second wait.
                return@postDelayed
            }

            // we need info button
            if (!sourceButton.isVisible()) {
                return@postDelayed
            }

            // check if we show it
            if (!HardwareButtonPrefs.showSourceHint.value) {
                return@postDelayed
            }

            // show tooltip
            val tt = HintView.Tooltip.Builder(activity, sourceButton)
            // The request id is presumably what HintView uses to track this hint, given the
            // showSourceHint preference check above.
            tt.setRequestId("VIEW_HINT_CHOOSE_GNSS_SOURCE")
            tt.setText(ResourceUtils.getString(R.string.source_of_location))
            tt.setSubText(ResourceUtils.getString(R.string.source_of_location_hint))
            tt.setIcon(R.drawable.ic_gps_on)
            tt.show()
        }
    }

    /**
     * Pauses GL rendering while the fragment is not in the foreground.
     */
    override fun onPauseFragment() {
        super.onPauseFragment()

        if (useGl) {
            glView.onPause()
        }
    }

    /**
     * Stops receiving locations, satellites and source events until the next start.
     */
    override fun onStop2() {
        super.onStop2()

        // remove listener for gps
        GpsSourceManager.removeListener(this)

        // remove fragment from event bus
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds the picker entries in a fixed order: internal receiver, external devices under a
     * header, then simulation modes under a header inserted afterwards.
     */
    private fun addSources() {
        // create list of items
        val items = mutableListOf<SpinnerItem>()
        // Id 0 reaches setGpsRunning through the dialog else branch.
        items.add(SpinnerItem(0L).also { entry ->
            entry.setTitle(R.string.pref_gnss_internal)
            entry.setIcon(R.drawable.ic_gps_on)
        })

        // add external devices if available
        val itemsDevices = menuItems
        // The external header is added only when at least one external source exists.
        if (itemsDevices.isNotEmpty()) {
            items.add(SpinnerItem.createHeader(R.string.pref_gnss_external))
            items.addAll(itemsDevices)
        }

        // simulation implementations
        val curPos = items.size
        if (ResourceUtils.getBool(R.bool.param_gnss_screen_allow_indoor_training)) {
            // Ids 101, 102 and 103 select the simulation branches in the dialog handler.
            val entry = SpinnerItem(101L)
            // The handler is the receiver object for the reflective read call below.
            val handler = FeatureAccess.getHandler()
            val locationSimulationIndoor = R.string.location_simulation_indoor
            // The title is obtained by invoking read(int) reflectively on the handler with the
            // string resource id. The returned value is passed to setTitle as is.
            val title = try {
                (ClassResolver.resolve(12 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        (53181 - KeyEvent.keyCodeFromString("")).toChar(),
                        9 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>)
                        .getMethod("read", Int::class.javaPrimitiveType).invoke(handler, locationSimulationIndoor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            entry.setTitle(title)
            entry.setDescription(R.string.location_simulation_indoor_desc)
            entry.setIcon(R.drawable.ic_type_workout)
            items.add(entry)
        }
        // Listed once here and captured by the 102 callback, so the NMEA list reflects the
        // directory at dialog time.
        val files = getNmeaFiles()
        // The NMEA entry appears only if the cache directory holds at least one .nmea file.
        if (files.isNotEmpty()) {
            val entry = SpinnerItem(102L)
            val handler = FeatureAccess.getHandler()
            val locationSimulationNmea = R.string.location_simulation_nmea
            val title = try {
                (ClassResolver.resolve(TextUtils.getOffsetAfter("", 0) + 12,
                        (53181 - Color.alpha(0)).toChar(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 9) as Class<*>)
                        .getMethod("read", Int::class.javaPrimitiveType).invoke(handler, locationSimulationNmea)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            entry.setTitle(title)
            entry.setDescription(R.string.location_simulation_nmea_desc)
            entry.setIcon(R.drawable.ic_track_info)
            items.add(entry)
        }

        // runtime check for track simulation
        val first = TextUtils.lastIndexOf("", '0') + 15
        val second = TextUtils.getOffsetBefore("", 0).toChar()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The static field value becomes the receiver of the next call.
        val holder = (ClassResolver.resolve(first, second, 36 - scrollFriction.compareTo(0.0f)) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        val target = try {
            (ClassResolver.resolve(14 - (ViewConfiguration.getScrollBarSize() shr 8),
                    (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                    35 - KeyEvent.getDeadChar(0, 0)) as Class<*>)
                    .getMethod("IconCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val trackSimulation = try {
            (ClassResolver.resolve(12 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 53181).toChar(),
                    9 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(target) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The track entry is added only when the chain returns true.
        if (trackSimulation) {
            val entry = SpinnerItem(103L)
            val handler = FeatureAccess.getHandler()
            val locationSimulationTrack = R.string.location_simulation_track
            val title = try {
                val childPosition = ExpandableListView.getPackedPositionChild(0L) + 13
                val key = (KeyEvent.getModifierMetaStateMask().toByte() + 53182).toChar()
                val complexToFloat = TypedValue.complexToFloat(0)
                (ClassResolver.resolve(childPosition, key, 9 - complexToFloat.compareTo(0.0f)) as Class<*>)
                        .getMethod("read", Int::class.javaPrimitiveType).invoke(handler, locationSimulationTrack)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            entry.setTitle(title)
            entry.setDescription(R.string.location_simulation_track_desc)
            entry.setIcon(R.drawable.ic_track_info)
            items.add(entry)
        }

        // check if simulation is available
        if (items.size > curPos) {
            items.add(curPos, SpinnerItem.createHeader(R.string.location_simulation))
        }

        // construct dialog
        ListDialog.show(ListDialog.Builder(activity, true), items) { item ->
            when (item.getId()) {
                // Each simulation branch passes an empty string, the activity and a callback to a
                // reflective method on the handler. The callback opens the next step, here
                // updateSimulationMenu, and the Boolean result is not used.
                101L -> {
                    val handler = FeatureAccess.getHandler()
                    val enabled = activity as BaseActivity
                    val callback: () -> Unit = { updateSimulationMenu() }
                    try {
                        (ClassResolver.resolve(12 - TextUtils.getTrimmedLength(""),
                                (53181 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                8 - TextUtils.indexOf("", '0', 0)) as Class<*>)
                                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver", String::class.java,
                                        BaseActivity::class.java, Function0::class.java)
                                .invoke(handler, "", enabled, callback) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Same gate as 101. Its callback lists the files captured when the dialog was
                // built.
                102L -> {
                    val handler = FeatureAccess.getHandler()
                    val enabled = activity as BaseActivity
                    val callback: () -> Unit = { readNmeaFiles(files) }
                    try {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        (ClassResolver.resolve(13 - maxVolume.compareTo(0.0f),
                                (convertQuartSecToDecDegrees.compareTo(0.0) + 53181).toChar(),
                                9 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>)
                                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver", String::class.java,
                                        BaseActivity::class.java, Function0::class.java)
                                .invoke(handler, "", enabled, callback) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Same gate; its callback starts the track picker whose result arrives in
                // onFragmentResult.
                103L -> {
                    val handler = FeatureAccess.getHandler()
                    val enabled = activity as BaseActivity
                    val callback: () -> Unit = { onTrackSimulation() }
                    try {
                        val blue = Color.blue(0) + 12
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        (ClassResolver.resolve(blue,
                                (globalActionKeyTimeout.compareTo(0L) + 53180).toChar(),
                                TextUtils.indexOf("", '0', 0) + 10) as Class<*>)
                                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver", String::class.java,
                                        BaseActivity::class.java, Function0::class.java)
                                .invoke(handler, "", enabled, callback) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                else -> setGpsRunning(item.getId())
            }
            // Returning true tells the dialog the click was handled.
            true
        }
    }

    /**
     * Starts a fixed-position simulation at either the track source start or the last known
     * location. The choice depends on the same reflective check used in addSources.
     */
    private fun updateSimulationMenu() {
        val context = activity

        // runtime check for track simulation
        val holder = (ClassResolver.resolve((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 14,
                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                34 - KeyEvent.getModifierMetaStateMask().toByte()) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        val target = try {
            val childPosition = 13 - ExpandableListView.getPackedPositionChild(0L)
            val complexToFloat = TypedValue.complexToFloat(0)
            (ClassResolver.resolve(childPosition, complexToFloat.compareTo(0.0f).toChar(),
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 35) as Class<*>)
                    .getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val trackSimulation = try {
            (ClassResolver.resolve(12 - TextUtils.getCapsMode("", 0, 0),
                    (View.MeasureSpec.getMode(0) + 53181).toChar(),
                    8 - TextUtils.lastIndexOf("", '0', 0)) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(target) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // get item for simulation
        val location: Location2? = if (trackSimulation) {
            // Both lookups may return null, which leads to the toast below.
            AppContext.getTrackSource().getStartLocation()
        } else {
            LocationTracker.getLastLocation()
        }

        // create replay source
        if (location != null) {
            // Installs the simulated source, refreshes the button and finishes the activity; the
            // return skips the failure toast.
            GpsSourceManager.setSource(context, SimulatedLocationSource(location))

            // set text to button
            updateGpsButton(gpsButton)
            activity.finish()
            return
        }
        // Reached only when no location was available.
        Toasts.show(R.string.unable_to_obtain_valid_location)
    }

    /**
     * Lists the NMEA files in a second dialog. Each entry's id is its array index and its data is
     * the File, which onNmeaItemSelected reads back.
     */
    private fun readNmeaFiles(files: Array<File>) {
        // The caller only shows this entry for a non-empty array, but the method still guards
        // against an empty one.
        if (files.isEmpty()) {
            Toasts.show("T:No NMEA messages for simulation")
            return
        }
        val items = mutableListOf<SpinnerItem>()
        files.indices.forEach {
            // Example: files [a.nmea, b.nmea] produce ids 0 and 1 titled with the file names.
            items.add(SpinnerItem(it.toLong()).apply {
                setTitle(files[it].name)
                setData(files[it])
            })
        }

        // build dialog
        ListDialog.show(ListDialog.Builder(activity, true)
                .setTitle(R.string.choose)
                .setNegativeButton(R.string.close, ListDialog.closeListener), items) { e -> onNmeaItemSelected(e) }
    }

    private fun onNmeaItemSelected(item: SpinnerItem): Boolean {
        // getData() is non-null here because every entry built in readNmeaFiles received its File
        // via setData.
        GpsSourceManager.setSource(activity, NmeaLocationSource(NmeaFileReader(item.getData()!! as File)))

        // set text to button
        updateGpsButton(gpsButton)
        activity.finish()
        return true
    }

    /**
     * Matches case-insensitively, so both track.nmea and TRACK.NMEA are listed.
     */
    private fun getNmeaFiles(): Array<File> {
        val dir = AppDirs.getDirCache(AppDirs.CacheDir.NMEA)
        return FileUtils.listFiles(dir) { file -> file.name.endsWith(".nmea", true) }
    }

    /**
     * The request code must match the 12019 branch of onFragmentResult.
     */
    private fun onTrackSimulation() {
        ItemPicker.startForResult(activity, this, 12019)
    }

    /**
     * Update visible satellites and return number of all visible satellites. Also returns the number
     * of satellites used for location calculation.
     *
     * @param allSatellites current list of satellites
     * @return displayed information for satellites (used satellites, visible satellites)
     */
    private fun updateSatellites(allSatellites: List<GnssSatellite>?): GnssStatus.SatelliteCounts {
        // Rebuilds the shared list under its lock and counts in one pass. Example: three
        // satellites with two used in the fix give used 2, total 3. A null list, or a source that
        // is neither GNSS nor simulation, leaves the list empty and both counts 0.
        return synchronized(satellites) {
            val count = GnssStatus.SatelliteCounts()
            satellites.clear()
            if (allSatellites != null && GpsSourceManager.isGnssOrSimulation()) {
                val size = allSatellites.size
                var index = 0
                while (index < size) {
                    val satellite = allSatellites[index]
                    if (satellite.isUsedInFix) {
                        count.used++
                    }
                    count.total++
                    satellites.add(satellite)
                    index++
                }
            }
            count
        }
    }

    /**
     * The 2D view redraws from the shared list. The GL renderer receives a fresh copy made under
     * the lock, so it never iterates the list while it is being rebuilt.
     */
    private fun refreshSkyplot() {
        // invalidate skyplot view
        skyplotView.invalidate()

        // update skyplot with last status
        if (useGl) {
            // update data
            val view = glView
            // The renderer is set only on RendererSurfaceView instances with a non-null renderer;
            // the render request below is made in any case.
            if (view is RendererSurfaceView) {
                val renderer = view.getRenderer()
                if (renderer != null) {
                    (renderer as SkyplotRenderer).setSatellites(synchronized(satellites) { ArrayList(satellites) })
                }
            }

            // refresh renderer
            view.requestRender()
        }
    }

    /**
     * Reports background or foreground depending on isInBackground().
     */
    override val mode: BackgroundTask.Mode
        get() = if (isInBackground()) BackgroundTask.Mode.BACKGROUND else BackgroundTask.Mode.FOREGROUND

    /**
     * Always reports active.
     */
    override fun isActive(): Boolean = true

    /**
     * All view work runs inside a UiHandler post, and failures are logged rather than thrown back
     * to the caller.
     */
    override fun onLocationChanged(location: Location2) {
        UiHandler.post {
            try {
                // update whole view
                satellitesPanel.setLocation(location)

                // refresh dashboard values
                DashboardUpdater.refresh(dashboardValues, DashboardSource.getData())

                // update time
                val time = LocationTracker.lastLocationOrNull()?.time ?: 0L
                // Uses the tracker's last location time, not the argument's; 0 is passed when no
                // location exists.
                DashboardHelper.setTime(gpsTimeItem, time, true)
            } catch (e: Exception) {
                Logger4.e(e, "onLocationChanged($location)")
            }
        }
    }

    /**
     * The parameter name shadows the companion list, so satellites here is the incoming list.
     * Unlike onLocationChanged, this runs on the caller's thread without posting.
     */
    override fun onSatellites(eventStarted: Int, satellites: List<GnssSatellite>) {
        try {
            // update satellites
            val sats = updateSatellites(satellites)

            // update state
            refreshSkyplot()

            // update satellites item
            DashboardHelper.setValue(satellitesItem, 0.0, "${sats.used} | ${sats.total}")
        } catch (e: Exception) {
            // Any exception from counting, redrawing or the dashboard is logged and swallowed.
            Logger4.e(e, "onGpsStatusChanged($eventStarted, $satellites)")
        }
    }

    /**
     * EventBus delivers on the main thread, so the button can be updated directly when the source
     * changes elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onEvent(event: ActionEvents.SourceChanged) {
        updateGpsButton(gpsButton)
    }
}
