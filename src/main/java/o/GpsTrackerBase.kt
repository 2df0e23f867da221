package o

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import java.util.Timer
import java.util.TimerTask
import app.Logger4
import o.ContextHolder as AppContextHolder
import o.GoogleServicesUtils as PlayServicesChecker
import o.GpsPrefs as AppHolder
import o.GpsPrefs
import o.Permissions as PackagePermissions
import app.registerAction
import app.unregisterAction

/**
 * Base location tracker.
 *
 * Works in 2 modes: search mode and sleep mode, switching between them by alarms and timers when the mode cycle is
 * enabled in settings. Repeats this process again and again.
 */
abstract class GpsTrackerBase(
        private val context: Context,
        val tracker: GnssLocationTracker) {
    companion object Factory {
        /**
         * Create tracker implementation for the given [Context].
         *
         * @param context context to use.
         * @param tracker associated location tracker.
         */
        fun create(context: Context,
                   tracker: GnssLocationTracker): GpsTrackerBase = when {
            // GpsTracker is used only when the GPS preference is on, Play Services is available
            // and its package holds fine location permission. Otherwise GpsNetworkTracker is used.
            isGpsAvailable(context) -> GpsTracker(context, tracker)
            else -> {
                Logger4.d("createInstance(), old system")
                GpsNetworkTracker(context, tracker)
            }
        }

        private fun isGpsAvailable(context: Context) = when {
            PrefsRegistry.gpsUseGoogleServices.get() && PlayServicesChecker.instance.isAvailable(context) ->
                when (PackagePermissions.permissions.hasPermission(
                        context, "com.google.android.gms", Manifest.permission.ACCESS_FINE_LOCATION)) {
                    true -> {
                        Logger4.d("createInstance(), new Play Services system")
                        true
                    }
                    else -> {
                        Logger4.e(null, "createInstance(), ${Manifest.permission.ACCESS_FINE_LOCATION} permission not granted")
                        false
                    }
                }
            else -> false
        }
    }

    /**
     * Location manager.
     */
    val locationManager: LocationManager =
            AppContextHolder.instance.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val gnssListener: GnssListener = GnssListener.create(tracker)

    private var gpsWakeLock: GpsWakeLock? = null

    init {
        // No wake lock on restricted Huawei devices or when disabled in settings.
        if ((!Build.MANUFACTURER.equals("huawei", ignoreCase = true) || !DeviceQuirks.wakeLockRestricted
                        || DeviceQuirks.wakeLockAllowed)
                && GpsPrefs.prefs.wakeLockEnabled.get()) {
            gpsWakeLock = GpsWakeLock("GpsConnection")
        }
        Logger4.w("init, wake lock supported:${null != gpsWakeLock}")
    }

    /**
     * Alarm manager.
     */
    val alarmManager = (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val nmeaParser: NmeaParser = NmeaParser()
    private var timer: Timer? = null
    /**
     * The same PendingIntent instances are passed to AlarmScheduler.set and alarmManager.cancel.
     */
    private val enableIntent: PendingIntent = Intent("INTENT_ACTION_ENABLE_LOC").pendingIntent(context)
    private val disableIntent: PendingIntent = Intent("INTENT_ACTION_DISABLE_LOC").pendingIntent(context)
    private var running: Boolean = false
    private var failCount: Int = 0

    /**
     * Broadcast receiver for alarm manager events.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger4.w("onReceive(), action: ${intent?.action}")
            // Broadcasts with no action, or with any other action, are ignored.
            if (null != intent?.action) {
                when (intent.action) {
                    "INTENT_ACTION_DISABLE_LOC" -> setToSleepMode()
                    "INTENT_ACTION_ENABLE_LOC" -> setToSearchMode()
                }
            }
        }
    }

    /**
     * Called when object is created and is to be used.
     */
    fun initialize() {
        tracker.handler.post {
            Logger4.d("initialize()")
            // Receivers are registered before setToSearchMode schedules the first alarm, so that
            // alarm is not missed.
            registerAction(receiver, "INTENT_ACTION_ENABLE_LOC")
            registerAction(receiver, "INTENT_ACTION_DISABLE_LOC")
            if (null != gpsWakeLock) {
                gpsWakeLock?.acquire()
            }
            onInitialize()
            // The start posted here runs only after this whole block has finished, so after the
            // GNSS listener and NMEA parser are set up.
            setToSearchMode()
            gnssListener.register(locationManager)
            startNmea()
        }
    }

    /**
     * Called when object is destroyed and should not be used anymore.
     */
    fun destroy() {
        tracker.handler.post({
            Logger4.w("destroy()")
            cancelTimers()
            unregisterAction(receiver)
            gnssListener.unregister(locationManager)
            stopNmea()
            stop({})
            // The wake lock exists only if init created it.
            gpsWakeLock?.release()
            onDestroy()
        })
    }

    /**
     * Restarts this tracker.
     */
    fun restart() {
        // Stop first and start from its callback, so the implementation finishes stopping before
        // it starts again. If the tracker is not running, stop returns without calling the
        // callback, so nothing is started.
        tracker.handler.post { stop { start() } }
    }

    /**
     * Start implementation.
     */
    private fun start() {
        if (running) {
            Logger4.w("start(), attempt to start, but service already runs")
            return
        }
        running = true
        onStart()
    }

    /**
     * Stop implementation.
     *
     * @param callback callback to execute when done.
     */
    private fun stop(callback: () -> Unit) {
        if (!running) {
            Logger4.w("stop(), attempt to stop, but service does not run")
            return
        }
        running = false
        onStop(callback)
    }

    /**
     * Called when intent to enable location was received, or when object should switch to search mode
     * for other reason.
     */
    private fun setToSearchMode() {
        Logger4.w("setToSearchMode(), enabled: ${AppHolder.prefs.locationSettings.isAutoOffActive()}")
        // Cancel the previous mode's alarm and timer first, or they could later switch the mode
        // back.
        cancelTimers()

        // Posted to the handler, so the running flag is only changed on that thread. Timer
        // callbacks arrive on the timer's own thread.
        tracker.handler.post { start() }

        // Switch to sleep mode after search timeout.
        if (AppHolder.prefs.locationSettings.isAutoOffActive()) {
            AlarmScheduler.set(alarmManager,
                    System.currentTimeMillis()
                            + AppHolder.prefs.locationSettings.maxSearchTime * 1000,
                    disableIntent)

            // Backup for the alarm, one second later. With searchDelaySeconds 60 the alarm is due
            // at now + 60000 ms and the timer at 61000 ms. Whichever fires first calls
            // cancelTimers, which removes the other.
            timer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        setToSleepMode()
                    }
                },
                        AppHolder.prefs.locationSettings.maxSearchTime * 1000L + 1000L)
            }
        }
    }

    /**
     * Called when object should switch to sleep mode.
     */
    private fun setToSleepMode() {
        Logger4.d("setToSleepMode()")
        // Cancel the previous mode's alarm and timer first, or the search timeout could fire again
        // during sleep.
        cancelTimers()

        tracker.handler.post { stop {} }

        // Switch to search mode after sleep timeout.
        if (AppHolder.prefs.locationSettings.isAutoOffActive()) {
            AlarmScheduler.set(alarmManager,
                    System.currentTimeMillis()
                            + AppHolder.prefs.locationSettings.sleepLength * 1000L,
                    enableIntent)

            // Same backup for the sleep alarm. With sleepDelaySeconds 300 the alarm is due at now
            // + 300000 ms and the timer at 301000 ms.
            timer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        setToSearchMode()
                    }
                },
                        AppHolder.prefs.locationSettings.sleepLength * 1000L + 1000L)
            }
        }
    }

    /**
     * Switch to search mode if auto start is set and the mode cycle is not enabled.
     */
    fun enableSearchIfAuto() {
        // With the cycle off, setToSearchMode schedules no alarm or timer, so the tracker stays in
        // search mode.
        if (AppHolder.prefs.locationSettings.keepEnabled && !AppHolder.prefs.locationSettings.isAutoOffActive()) {
            setToSearchMode()
        }
    }

    /**
     * Switch to search mode again if auto start is set and the mode cycle is enabled.
     */
    fun refreshSearchMode() {
        // Restarts the cycle from search mode, with a fresh search timeout.
        if (AppHolder.prefs.locationSettings.keepEnabled && AppHolder.prefs.locationSettings.isAutoOffActive()) {
            setToSearchMode()
        }
    }

    /**
     * Cancel previously set timers.
     */
    private fun cancelTimers() {
        alarmManager.cancel(enableIntent)
        alarmManager.cancel(disableIntent)
        if (null != timer) {
            // A new Timer is made on each mode switch, and cancel also ends the old timer's
            // thread.
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Start nmea logger.
     */
    private fun startNmea() {
        NmeaLogger.instance.setEnabled(true)
        nmeaParser.start(this)
    }

    /**
     * Stop nmea logger.
     */
    private fun stopNmea() {
        nmeaParser.stop(this)
        NmeaLogger.instance.setEnabled(false)
    }

    /** The GPS provider is on (see [isGpsProviderEnabled]). */
    val isGpsEnabled: Boolean
        get() = isGpsProviderEnabled()

    /** The network provider is on (see [isNetworkProviderEnabled]). */
    val isNetworkEnabled: Boolean
        get() = isNetworkProviderEnabled()

    /** Receiver of the providers' status changes. */
    val statusHandler: GpsSourceManager
        get() = GpsSourceManager

    /** Short checks while the device moves (see [LocationTracker.isMoving]). */
    fun isShortInterval(): Boolean = LocationTracker.isMoving()

    /** The app came to the front: search again if auto start is set (see [enableSearchIfAuto]). */
    fun resume() = enableSearchIfAuto()

    /** The app went to the background: the search/sleep cycle starts anew (see [refreshSearchMode]). */
    fun pause() = refreshSearchMode()

    /** No fix came for too long: restart the tracker. */
    fun gpsLost() = restart()

    /** True when [loc] is to be used (see [checkLocation]). */
    fun accepts(loc: android.location.Location): Boolean = checkLocation(toTrackPoint(loc))

    /** Hand a received location on (see [handleNewLocation]); [addIgnore] passes it unfiltered. */
    fun write(trackPoint: TrackPoint, addIgnore: Boolean = false) = handleNewLocation(trackPoint, addIgnore)

    /** A received android location as a track point. */
    fun toTrackPoint(loc: android.location.Location): TrackPoint = TrackPoint(LocationUtils.toLocation2(loc))

    /** Start listening for locations (called when the tracker starts, see [onStart]). */
    protected abstract fun startTracking()

    /** Stop listening for locations, then run [onStopped]. */
    protected abstract fun stopTracking(onStopped: () -> Unit)

    /** Register the receivers of the implementation (see [onInitialize]). */
    protected abstract fun registerReceivers()

    /** Unregister the receivers of the implementation (see [onDestroy]). */
    protected abstract fun unregisterReceivers()

    /**
     * @return is wake lock for this object is supported.
     */
    fun hasGpsWakeLock(): Boolean = null != gpsWakeLock

    protected open fun onInitialize() = registerReceivers()

    protected open fun onStart() = startTracking()

    protected open fun onStop(callback: () -> Unit) = stopTracking(callback)

    protected open fun onDestroy() = unregisterReceivers()

    /**
     * @return is GPS provider enabled.
     */
    fun isGpsProviderEnabled(): Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    /**
     * @return is network provider enabled.
     */
    fun isNetworkProviderEnabled(): Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    /**
     * Handle new location for tracking.
     *
     * @param trackPoint new trackPoint being handled.
     */
    fun handleNewLocation(trackPoint: TrackPoint, force: Boolean = false) {
        Logger4.d("handleNewLocation(${LocationUtils.describe(trackPoint)}, $force)")
        nmeaParser.process(trackPoint)
        tracker.onLocation(trackPoint, force)
    }

    /**
     * Check location against the configured accuracy. After enough accurate locations the tracker switches to
     * sleep mode.
     *
     * @param trackPoint location to check.
     * @return false if the location was counted but sleep mode was not entered yet.
     */
    fun checkLocation(trackPoint: TrackPoint): Boolean {
        if (AppHolder.prefs.locationSettings.isAutoOffActive()
                && trackPoint.accuracy <= AppHolder.prefs.locationSettings.minAccuracy) {
            // Only fixes within minAccuracy are counted while the cycle is enabled. The first two
            // return false; the third switches to sleep mode, resets the count and returns true.
            // Inaccurate fixes, or any fix with the cycle off, return true without counting.
            if (++failCount <= 2) {
                return false
            }
            setToSleepMode()
            failCount = 0
        }
        return true
    }
}
