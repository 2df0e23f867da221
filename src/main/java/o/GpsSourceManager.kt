package o

import android.content.Context
import android.location.LocationManager
import android.location.LocationProvider
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.Collections
import app.Logger4

/**
 * Holds a single current source that is never null, starting as a passive tracker, so
 * setSourceInternal always has something to stop.
 */
object GpsSourceManager {
    const val DEFAULT_LEVEL = 8

    // registered listeners, sorted by their priority
    private val listeners = Collections.synchronizedList<BackgroundTask>(ArrayList())

    private var currentSource: GnssLocationListener = PassiveLocationTracker()
    private var lastSource: GnssLocationListener? = null

    init {
        // Registers on first access to this object, so permission and list events reach it only
        // after something has touched the manager.
        EventBus.getDefault().register(this)
    }

    // id of the active GNSS source
    internal val activeGnssSystem = Collector.Registry("KEY_L_ACTIVE_GNSS_SYSTEM", 0L)
    val activeGnss: Long get() = activeGnssSystem.resolveValue()
    fun activeGnssFlow() = activeGnssSystem.flow()
    private val satelliteCounts = GnssStatus.SatelliteCounts()

    // visibility of the application during the last check
    private var wasVisible = AppState.visibleFlag.value

    /**
     * Collapses bursts of notifyChanged calls within 250 ms into a single state evaluation on the
     * trailing call.
     */
    private val updateThrottle = Debouncer<Unit>(250L) { onAppStateChangedPrivate() }

    val source: GnssLocationListener
        get() {
            return currentSource
        }

    /** This manager, as the location tracker reaches it. */
    val instance: GpsSourceManager
        get() = this

    /** This manager, as the GNSS source reaches it. */
    val current: GpsSourceManager
        get() = this

    /**
     * Stop the GNSS: the passive source takes over (posted, so a source may ask for it while it
     * starts). [notify] tells the user that the GNSS was turned off.
     */
    fun requestStop(notify: Boolean = true) {
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            setSource(AppState.context, false)
            if (notify) {
                ToastHelper.showToast(R.string.gps_off)
            }
        }
    }

    /** A provider's [status] changed (see [onStatusChanged]). */
    fun onStatus(provider: String, status: Int) = onStatusChanged(provider, status)

    /** `true` when a listener needs the location while the app is in the background. */
    fun isBackgroundRequired(): Boolean = isAnyBackgroundListener()

    // time the current source was started
    private var sourceStartMillis = 0L

    /** `true` while a GNSS (or simulated) source gives the locations. */
    fun isEnabled(): Boolean = isGnssOrSimulation()

    /** Seconds the current GNSS source has been running (0 while none is enabled). */
    fun activeSeconds(): Int =
        if (isEnabled()) ((System.currentTimeMillis() - sourceStartMillis) / 1000L).toInt() else 0

    /** The current source, whose filtering of locations (altitude) is reset with the tracker's. */
    fun sourceFilter(): GnssLocationListener = currentSource

    /** The current location source (same as [source]). */
    fun getActiveSource(): GnssLocationListener = currentSource

    /** A source reports a changed [status] of its [provider] (see [onStatusChanged]). */
    fun dispatchStatus(provider: String, status: Int) = onStatusChanged(provider, status)

    /** A source reports the [satellites] it sees (see [updateSatellites]). */
    fun dispatchSatellites(satellites: List<GnssSatellite>) = updateSatellites(satellites)

    fun setSourceGnss(context: Context = AppState.context) {
        // try to change for GNSS
        val activeGnss = this.activeGnss
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "setSourceGnss($context), activeGnss: $activeGnss")
        }
        // Zero means no external GNSS was chosen. An id that no longer resolves shows a notice and
        // falls back to the built-in source.
        if (activeGnss != 0L) {
            val src = AppContext.sources.findSource(activeGnss)
            if (src != null) {
                setSourceInternal(context, src, true)
            } else {
                // unable to change, notify
                ToastHelper.showToast(R.string.pref_gnss_unable_to_connect_external_gnss)
                setSourceInternal(context, GnssLocationTracker(), true)
            }
        } else {
            // nothing initialized, use default GNSS
            setSourceInternal(context, GnssLocationTracker(), true)
        }
    }

    fun restartIfNeeded(context: Context = AppState.context) {
        // Restarts when the source is neither GNSS nor simulation, or when it reports it is not
        // running.
        val needsStart = !isGnssOrSimulation() || !currentSource.isRunning()
        if (needsStart) {
            setSourceGnss(context)
        }
    }

    fun checkRestart() {
        // check if we are using internal GNSS and restart it
        if (currentSource is LocationTrackerBase) {
            // Switches to the map or passive source first, so the GNSS source is stopped and
            // started again fresh. The stored auto-start flag is written twice, and the second
            // write wins.
            setSource(AppState.mainContext)
            setSourceGnss(AppState.mainContext)
        }
    }

    fun setSource(context: Context, gnssLocationListener: GnssLocationListener) {
        setSourceInternal(context, gnssLocationListener, true)
    }

    private fun setSourceInternal(context: Context, gnssLocationListener: GnssLocationListener, writeValue: Boolean) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "setSource($context, $gnssLocationListener, $writeValue)")
        }

        // remember if GNSS can be used for next start of application
        if (writeValue) {
            val isGps = gnssLocationListener is LocationTrackerBase
            // This flag is read by restoreGpsState, where it defaults to true when it was never
            // written.
            AppSettings.instance.putBoolean("KEY_B_START_GPS_AUTOMATICALLY", isGps)
        }

        // stop old provider
        currentSource.stop()

        // remove old satellites
        updateSatellites(ArrayList())

        // prepare new provider
        currentSource = gnssLocationListener
        sourceStartMillis = System.currentTimeMillis()
        gnssLocationListener.start(context)

        PrefsRegistry.appHolder.activity().update()

        LocationTracker.instance.onSourceChanged()

        ActionHandler.instance.trigger(10023L, true)

        // trim memory of the map content
        if (AppContext.hasMap()) {
            AppContext.mapContent().onTrimMemory()
        }

        // inform about change
        EventBus.getDefault().post(ActionEvents.SourceChanged(currentSource))
    }

    @JvmOverloads
    fun setSource(context: Context = AppState.context, turnOnGps: Boolean = true) {
        if (AppContext.hasMap()) {
            val map = AppContext.mapContent()
            setSourceInternal(context, LocationForwarder(map), turnOnGps)
        } else {
            setSourceInternal(context, PassiveLocationTracker(), turnOnGps)
        }
    }

    /**
     * Restore last GPS state.
     */
    fun restoreGpsState() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "restoreGpsState(), gps required: ${isAnyBackgroundListener()}, start mode: ${PrefsRegistry.appHolder.gpsStartMode().intValue()}")
        }

        val context = AppState.context
        // check if GPS should be turned on in background
        if (isAnyBackgroundListener()) {
            setSourceGnss(context)
            return
        }
        // Checks run in priority order: a background listener, then the always-on start mode, then
        // the last stored state unless the mode is never, then the non-GNSS default.
        val startMode = PrefsRegistry.appHolder.gpsStartMode().intValue()

        // turn on GPS when application starts
        if (startMode == ResourceUtils.getInteger(R.integer.VALUE_GPS_TURN_ON_DURING_START_ALWAYS)) {
            setSourceGnss(context)
            return
        }

        // restore last state
        if (startMode != ResourceUtils.getInteger(R.integer.VALUE_GPS_TURN_ON_DURING_START_NEVER)
                && AppSettings.instance.getBoolean("KEY_B_START_GPS_AUTOMATICALLY", true)) {
            setSourceGnss(context)
            return
        }

        // use default provider
        setSource(context)
    }

    fun sourceMode(): GnssSourceMode {
        return currentSource.mode
    }

    fun isGnssOrSimulation(): Boolean {
        return currentSource.mode == GnssSourceMode.GNSS || currentSource.mode == GnssSourceMode.SIMULATION
    }

    fun isSimulated(): Boolean {
        return currentSource is SimulatedLocationSource
    }

    fun priority(): Int {
        return currentSource.sourcePriority()
    }

    /* --------------- */
    /*  Gnss source    */
    /* --------------- */

    /**
     * Called when status of a location provider changes.
     */
    fun onStatusChanged(provider: String, status: Int) {
        // check if status of GNSS is real - suspicious fix
        val lastDiff = System.currentTimeMillis() - LocationTracker.instance.lastUpdateTime()
        // A non-available GPS status that arrives within 5000 ms of the last location update
        // contradicts that update, so it is logged and ignored.
        if (lastDiff < 5000L && provider == LocationManager.GPS_PROVIDER && status != LocationProvider.AVAILABLE) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "onStatusChanged($provider, $status), suspicious status report")
            }
            return
        }

        when (provider) {
            LocationManager.GPS_PROVIDER -> if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                // GPS provider is unavailable, reset satellites and report location from network
                satelliteCounts.used = 0
                satelliteCounts.total = 0
                // Resets the counts and reports a fresh location tagged as network, so consumers
                // stop treating it as a GPS fix.
                val loc = LocationTracker.instance.createLocation(true)
                loc.provider = LocationManager.NETWORK_PROVIDER
                LocationTracker.instance.update(loc)
            }
        }
    }

    /**
     * Count used and visible satellites and notify listeners about them.
     */
    fun updateSatellites(satellites: List<GnssSatellite>) {
        // reset value
        satelliteCounts.used = 0
        satelliteCounts.total = 0

        // sort satellites by PRN
        val satellitesSorted = satellites.toMutableList().sortedBy { it.prn }
        for (satellite in satellitesSorted) {
            if (satellite.isUsedInFix) {
                satelliteCounts.used++
            }
            satelliteCounts.total++
        }

        // notify only if we have real permission
        if (AppState.hasGpsPermission) {
            UiThread.post {
                forEachListener { it.onSatellites(4, satellitesSorted) }
            }
        }
    }

    /**
     * Get satellite counts.
     */
    fun satelliteCounts(): GnssStatus.SatelliteCounts {
        return satelliteCounts
    }

    /* --------------- */
    /*  Listeners      */
    /* --------------- */

    /**
     * Add listener to GNSS manager.
     * @param listener listener to add
     */
    fun addListener(listener: BackgroundTask) {
        synchronized(this) {
            val logger = LogCategories.location
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "addListener($listener), listeners: ${listeners.size}")
            }

            // register listener and sort it
            val isForced = isAnyBackgroundForced()
            if (!listeners.contains(listener)) {
                listeners.add(listener)
                if (listeners.size > 0) {
                    // higher priority first
                    listeners.sortWith { lhs, rhs -> rhs.getPriority().ordinal - lhs.getPriority().ordinal }
                }
                notifyChanged()

                // notify source if GNSS should be enabled
                if (!isForced && isAnyBackgroundForced()) {
                    currentSource.resume()
                }
            }
        }
    }

    /**
     * Remove listener from GNSS manager.
     * @param listener listener to remove
     */
    fun removeListener(listener: BackgroundTask) {
        synchronized(this) {
            val logger = LogCategories.location
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "removeListener($listener), listeners: ${listeners.size}")
            }
            listeners.remove(listener)
            notifyChanged()
        }
    }

    /**
     * Registration of location listeners, under the name the track screen uses.
     */
    @JvmField
    val LISTENER = Registration

    object Registration {
        fun register(listener: BackgroundTask) = GpsSourceManager.addListener(listener)

        fun unregister(listener: BackgroundTask) = GpsSourceManager.removeListener(listener)
    }

    fun forEachListener(objectHandler: (BackgroundTask) -> Unit) {
        // A synchronizedList locks on itself, so holding its lock here keeps iteration from
        // overlapping its add and remove calls.
        synchronized(listeners) {
            listeners.forEach { objectHandler(it) }
        }
    }

    /* --------------- */
    /*  Need refresh   */
    /* --------------- */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CompositeInlineList.Initialized) {
        notifyChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CompositeInlineList.Failed) {
        notifyChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ri: ObjectInstance) {
        when (ri.requestCode) {
            // When the permission is granted, switches to the built-in source. A denial is only
            // logged.
            103 -> if (ri.isPermitted()) {
                setSource(AppState.context, GnssLocationTracker())
            } else {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "onEvent($ri), permission not granted")
                }
            }
        }
    }

    private fun isAnyBackgroundListener(): Boolean {
        synchronized(listeners) {
            return listeners.any { it.mode == BackgroundTask.Mode.BACKGROUND || it.mode == BackgroundTask.Mode.BACKGROUND_FORCE }
        }
    }

    fun isAnyBackgroundForced(): Boolean {
        synchronized(listeners) {
            return listeners.any { it.mode == BackgroundTask.Mode.BACKGROUND_FORCE }
        }
    }

    /* ------------------------ */
    /*  Application start/stop  */
    /* ------------------------ */

    fun notifyChanged() {
        updateThrottle.trigger(Unit)
    }

    private fun onAppStateChangedPrivate() {
        try {
            val context = AppState.context
            val screenOff = DeviceScreenController.instance.screenState().isScreenOff()
            val actExists = ActivityProvider.isActivityVisible()
            val logger = LogCategories.location
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "onAppStateChangedPrivate(), screenOff: $screenOff, actExists: $actExists, lists: ${synchronized(listeners) { listeners.joinToString(separator = ",") }}, sourceRequired: ${isAnyBackgroundListener()}, visible: ${AppState.visibleFlag}, last: $wasVisible, source: $currentSource")
            }

            if (!AppState.visibleFlag.value) {
                // disable GNSS
                if (wasVisible) {
                    // True when the disable-GPS preference is set, or when no activity exists and
                    // there is no active map. When false, the method returns before any source is
                    // switched off.
                    val disableWhenHide = !(!PrefsRegistry.appHolder.disableGps().resolveValue() && (actExists || AppContext.getActiveMap() != null))
                    if (!actExists || screenOff) {
                        PrefsRegistry.appHolder.activity().update()
                        currentSource.pause()
                    }
                    val hiddenLogger = LogCategory.default
                    if (hiddenLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(hiddenLogger, null), "onAppStateChanged(), hidden, lastSource: $lastSource, disableWhenHide: $disableWhenHide")
                    }
                    if (!disableWhenHide) {
                        return
                    }
                }

                if (isGnssOrSimulation()) {
                    // With no listeners and no activity, GNSS is switched off. lastSource keeps it
                    // for restoring when the app becomes visible again.
                    if (listeners.isEmpty() && !actExists) {
                        // GNSS is not required and application is paused, disable it
                        lastSource = currentSource
                        // Passing false leaves the stored auto-start flag untouched, so hiding the
                        // app does not change what the next launch restores.
                        setSource(context, false)
                    } else if (!screenOff && actExists) {
                        // application is visible, keep GNSS
                        lastSource = null
                    } else {
                        if (!isAnyBackgroundListener()) {
                            // background is not supported, disable GNSS
                            lastSource = currentSource
                            setSource(context, false)
                        } else {
                            // listener in background exists, keep on
                            lastSource = null
                            currentSource.onStartPassive()
                        }
                    }
                }
            } else {
                // application is visible
                val needed = ActivityProvider.isActivityVisible() || isAnyBackgroundListener()
                val visibleLogger = LogCategory.default
                if (visibleLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(visibleLogger, null), "onAppStateChangedPrivate(), visible, lastSource: $lastSource, needed: $needed, prevVisible: $wasVisible")
                }

                // restore GNSS state
                lastSource?.let {
                    // restore only a source that is not map based and only if it is needed
                    val restore = if (it is LocationForwarder || !needed) null else it
                    if (restore != null) {
                        setSourceInternal(context, restore, true)
                        lastSource = null
                    }
                }

                // A false value here means the app has just changed from hidden to visible.
                if (!wasVisible) {
                    // state changed from invisible to visible, restore the source
                    if (listeners.isNotEmpty() && needed) {
                        currentSource.restore()
                    }
                }
            }
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "onAppStateChanged()")
            }
        } finally {
            // Runs even after an early return or an exception, so the next call always compares
            // against the visibility seen this time.
            wasVisible = AppState.visibleFlag.value
        }
    }

    fun restoreState() {
        restartIfNeeded()
    }

    fun setActiveGnss(activeGnss: Long) {
        // save state
        activeGnssSystem.updateValue(activeGnss, false, true)
        // switch off the current GNSS source first
        if (isGnssOrSimulation()) {
            // Drops the running GNSS or simulation source before setSourceGnss starts the one
            // stored just above.
            setSource(AppState.mainContext)
        }
        setSourceGnss()
    }

    /**
     * External GNSS receivers (joined over Bluetooth or USB), each known by the id stored as the
     * active GNSS system; [setSourceGnss] falls back to the built-in source for an id not here.
     */
    object ExternalSources {
        private val sources = java.util.concurrent.ConcurrentHashMap<Long, GnssLocationListener>()

        /** The receiver of [id], `null` when none is joined under it. */
        fun findSource(id: Long): GnssLocationListener? = sources[id]

        /** A list row for each joined receiver, its ID the receiver's id. */
        fun getListItems(): List<SpinnerItem> = sources.keys.sorted().map { id ->
            SpinnerItem(id) { setTitle(sources[id]?.javaClass?.simpleName ?: id.toString()) }
        }
    }
}

/** The external GNSS receivers the manager chooses from. */
private val AppContext.sources: GpsSourceManager.ExternalSources
    get() = GpsSourceManager.ExternalSources

/** `true` when the app has a map, i.e. its map content has a view. */
private fun AppContext.hasMap(): Boolean = mapContent().isInitialized()

/** Map shown as the base of the map content, `null` while none is set. */
private fun AppContext.getActiveMap(): MapLayer? = mapContent().currentMap()
