/*
 * Base class for a location source whose subclasses supply fixes, fix state and satellite status.
 * start registers the listener on EventBus, can attach an AltitudeCorrector to SensorOrientation,
 * and records whether the subclass onStart succeeded. stop undoes these steps in turn.
 * onLocationChanged takes fixes only while the source is started and active in GpsSourceManager.
 * It adjusts altitude, bearing and speed, drops fixes that are much less accurate, too frequent or
 * too fast, and passes the rest to LocationTracker on a background task. setGpsFixed tracks fix
 * gain and loss, and on a loss it sends the last location again as a network fix.
 */
package o

import android.content.Context
import android.location.Location
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.AppEvents
import app.Logger4
import o.ActionHandler as WakeLockHelper
import org.greenrobot.eventbus.EventBus

/**
 * When setupAltitude is true, each start creates a fresh AltitudeCorrector that stop discards.
 */
abstract class GnssLocationListener(private val setupAltitude: Boolean = false) {
    /**
     * Non-null only between a start with setupAltitude and the next stop.
     */
    private var altitudeCorrector: AltitudeCorrector? = null
    /**
     * Set back to 0 when a fix's provider differs from the last tracked location's provider. It is
     * raised for every fix that passes the active-source check, including fixes rejected later.
     */
    var fixCount = 0
        private set
    var gpsFixed = false
        private set
    var started = false
        private set

    /**
     * The result of onStart decides started, so a failed start leaves the listener registered on
     * EventBus while it drops every fix.
     */
    fun start(context: Context) {
        var logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "start()")
        }
        // Greenrobot EventBus throws when a subscriber is registered twice, so start must not be
        // called again before stop.
        EventBus.getDefault().register(this)
        if (this.setupAltitude) {
            this.altitudeCorrector = AltitudeCorrector()
            SensorOrientation.getInstance().addSource(this.altitudeCorrector!!)
        }
        this.started = onStart(context)
    }

    /**
     * started is cleared before onStop, so fixes that arrive late are dropped. setGpsFixed(false,
     * false) reports the loss without telling GpsFixTimer, and its resent network fix is also
     * dropped because the source is no longer started.
     */
    fun stop() {
        var logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "stop()")
        }
        EventBus.getDefault().unregister(this)
        SensorOrientation.getInstance().removeSource(this.altitudeCorrector)
        this.altitudeCorrector = null
        this.started = false
        onStop()
        setGpsFixed(false, false)
        GpsFixTimer.release()
    }

    /** Resets the filtering of this source's locations (see [resetAltitude]). */
    fun reset() = resetAltitude()

    /**
     * Does nothing when no corrector was set up.
     */
    fun resetAltitude() {
        if (this.altitudeCorrector != null) {
            this.altitudeCorrector!!.reset()
        }
    }

    /**
     * Acts only on a change of state, so repeating the current value only logs. Both a gain and a
     * loss acquire the same wake lock id.
     */
    fun setGpsFixed(fixed: Boolean, updateTimer: Boolean) {
        var logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "setGpsFixed(" + fixed + ", " + updateTimer + "), current: " + this.gpsFixed
            )
        }
        if (fixed && !this.gpsFixed) {
            this.gpsFixed = true
            WakeLockHelper.acquire(10023, true)
            if (updateTimer) {
                GpsFixTimer.getInstance().onFixAcquired()
            }
        } else if (!fixed && this.gpsFixed) {
            this.gpsFixed = false
            // On loss, a valid current location is fetched again with getOld true, marked as
            // "network", and fed back without the altitude offset. Because its provider differs,
            // the next fix resets fixCount.
            val location = getLocation(false)
            if (LocationUtils.isValid(location)) {
                logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "setGpsFixed(false, " + updateTimer + "), sending last location again as 'NETWORK'"
                    )
                }
                val outLocation = getLocation(true)
                outLocation.provider = "network"
                onLocationChanged(outLocation, false)
            }
            WakeLockHelper.acquire(10023, true)
            if (updateTimer) {
                GpsFixTimer.getInstance().onFixLost()
            }
        }
    }

    protected fun getLocation(getOld: Boolean): Location {
        return LocationTracker.getLocation(getOld)
    }

    /**
     * Synchronized so that fixCount and the filters handle one fix at a time per listener. It
     * returns true only when the fix is queued for LocationTracker.
     */
    fun onLocationChanged(location: Location, applyAltitudeOffset: Boolean = true): Boolean {
        synchronized(this) {
            var logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(logger, null),
                    "onLocationChanged(" + LocationUtils.describe(
                        location
                    ) + ", " + applyAltitudeOffset + ")"
                )
            }
            if (!this.started || GpsSourceManager.getActiveSource() != this) {
                logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "onLocationChanged(" + LocationUtils.describe(
                            location
                        ) + "), source no longer active, active: " + GpsSourceManager.getActiveSource()
                    )
                }
                return false
            }
            val lastLocation = LocationTracker.getLastLocation()
            // A provider switch, for example from gps to the resent network fix, starts the count
            // again from 1.
            if (lastLocation.provider != location.provider) {
                logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "onLocationChanged(" + location + "), provider changed from " + lastLocation.provider + " to " + location.provider
                    )
                }
                this.fixCount = 0
            }
            this.fixCount++
            if (LocationUtils.isValid(location)) {
                // The offset is skipped for resent locations, whose altitude was already adjusted.
                if (applyAltitudeOffset) {
                    val altitudeOffset = AltitudeCalculator.calculate(LocationUtils.toLocation2(location))
                    logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null,
                            LogFormatter.format(logger, null),
                            "onLocationChanged(" + LocationUtils.describe(location) + ", true), offset: " + altitudeOffset + ", usedGeoid: " + GeoidManager.get().value
                        )
                    }
                    location.altitude += altitudeOffset
                }
                // The corrector may change the track point's altitude, and only an altitude it
                // still has is written back to the fix.
                if (this.altitudeCorrector != null) {
                    val point = TrackPoint(LocationUtils.toLocation2(location))
                    this.altitudeCorrector!!.onLocation(point)
                    // The corrector works on a track point; its altitude is copied back.
                    if (point.hasAltitude()) location.altitude = point.altitude
                }
                logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "onLocationChanged(" + location + ", " + applyAltitudeOffset + "), elevation modification by 'AltitudeManager' setup"
                    )
                }
            }
            if (LocationUtils.isSane(lastLocation) && LocationUtils.isValid(location)) {
                // Rejects a fix more than ten times less accurate than the last one. With a last
                // accuracy of 5 m, a fix at 60 m is dropped (50 < 60) and a fix at 40 m is kept.
                if (lastLocation.hasAccuracy() && lastLocation.accuracy > 0.0f && lastLocation.accuracy * 10.0f < location.accuracy) {
                    logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null,
                            LogFormatter.format(logger, null),
                            "onLocationChanged(" + location + "), lot worst accuracy, ignore it"
                        )
                    }
                    return false
                }
            }
            if (LocationUtils.isValid(lastLocation) && LocationUtils.isValid(location)) {
                val distanceMeters = PointUtils.distance(lastLocation, location)
                val timeMillis = (location.time - lastLocation.time).toDouble()
                // Applies only to GNSS sources. For example, fixes 300 ms apart that moved 0.005 m
                // are dropped, and fixes 300 ms apart that moved 2 m are kept. Any gap under 250
                // ms, including a negative one, is dropped.
                if (
                    sourceMode == GnssSourceMode.GNSS &&
                    (timeMillis < 250.0 || (timeMillis < 500.0 && distanceMeters < 0.01))
                ) {
                    logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null,
                            LogFormatter.format(logger, null),
                            "onLocationChanged(" + location + "), too frequent update, ignore it"
                        )
                    }
                    return false
                }
                // With a zero gap the speed is infinite or NaN, and the second condition lets such
                // a fix through. For example, 400 m in 600 ms is about 667 m/s and is rejected.
                val speedMs = distanceMeters / (timeMillis / 1000.0)
                if (speedMs > 500.0 && timeMillis > 500.0) {
                    return false
                }
                if (location.hasVerticalAccuracy()) {
                    // The bearing difference is folded into [-180, 180). For example, from 350° to
                    // 10°: (10 - 350 + 540) % 360 - 180 = 20, so the new bearing stays. A turn of
                    // more than 25° at a vertical accuracy under 0.5 m keeps the old bearing.
                    if (location.verticalAccuracy < 0.5f && Math.abs(((location.bearing - lastLocation.bearing + 540.0f) % 360.0f) - 180.0f) > 25.0f) {
                        location.bearing = lastLocation.bearing
                    }
                } else if (timeMillis > 0.0) {
                    // Without vertical accuracy, speed is replaced by the measured speed. For
                    // example, 10 m in 2000 ms gives 5 m/s.
                    location.speed = speedMs.toFloat()
                }
            }
            // The tracker update runs later on BackgroundTask, and the method returns true without
            // waiting for it.
            BackgroundTask.submit {
                LocationTracker.update(
                    location,
                    sourceMode
                )
            }
            return true
        }
    }

    fun onStatusChanged(provider: String, status: Int) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "onStatusChanged(" + provider + ", " + status + "), doze mode:" + DozeMonitor.state()
            )
        }
        // Passes the status on without filtering, whether or not the source is started.
        GpsSourceManager.dispatchStatus(provider, status)
    }

    fun onGnssStatusChanged(satellites: List<GnssSatellite>) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "onGnssStatusChanged($satellites)"
            )
        }
        // Passes the satellite list on without checking started or the active source.
        GpsSourceManager.dispatchSatellites(satellites)
    }

    protected abstract fun onStop()

    /** Kind of this source. */
    abstract val sourceMode: GnssSourceMode

    /** Kind of this source (same as [sourceMode]). */
    val mode: GnssSourceMode
        get() = sourceMode

    /** Starts the source; `false` when it could not start. */
    protected abstract fun onStart(context: Context): Boolean

    /** `true` while the source is started. */
    fun isRunning(): Boolean = started

    /** The satellites seen changed (see [onGnssStatusChanged]). */
    fun onSatellitesUpdated(satellites: List<GnssSatellite>) = onGnssStatusChanged(satellites)

    /** Same as [onSatellitesUpdated]. */
    fun update(satellites: List<GnssSatellite>) = onGnssStatusChanged(satellites)

    /** Same as [isRunning]. */
    fun isTrackingEnabled(): Boolean = isRunning()

    /** Same as [start]. */
    fun startTracking(context: Context) = start(context)

    /** Same as [stop]. */
    fun stopTracking() = stop()

    /** The source keeps running while the app is in the background. */
    open fun onStartPassive() {
    }

    /** `true` while the source has a GNSS fix (same as [gpsFixed]). */
    val isFixed: Boolean
        get() = gpsFixed

    /** Fixes received in a row from the same provider (same as [fixCount]). */
    val handledCount: Int
        get() = fixCount

    /** Passes a fix of this source on (see [onLocationChanged]). */
    protected fun notifyLocation(loc: Location) {
        // The result of onLocationChanged is discarded, so the caller cannot tell whether the fix
        // was rejected.
        onLocationChanged(loc)
    }

    /** Passes a fix of this source on (see [notifyLocation]). */
    protected fun emit(loc: Location2) {
        // The converted fix goes through the same filters and gets the altitude offset.
        notifyLocation(LocationUtils.toAndroid(loc))
    }

    /** Sets the fix state (see [setGpsFixed]). */
    protected fun updateFixState(fixed: Boolean, updateTimer: Boolean) = setGpsFixed(fixed, updateTimer)

    /** Priority of this source among the sources; all are equal unless a source says otherwise. */
    open fun sourcePriority(): Int = 0

    /** Stops the updates of a started source for a while (the app is hidden); see [resume]. */
    fun pause() {
        // Before start or after stop this does nothing, so onPause runs only for a started source.
        if (started) {
            onPause()
        }
    }

    /** Takes up the updates of a started source again after [pause]. */
    fun resume() {
        if (started) {
            onResume()
        }
    }

    /** Takes up the updates again when the app is seen again (same as [resume]). */
    fun restore() = resume()

    /** Called by [pause]: a source that can stop its updates for a while does it here. */
    protected open fun onPause() {
    }

    /** Called by [resume]: a source takes up its updates again here. */
    protected open fun onResume() {
    }

    /**
     * These three hooks are empty here, and nothing in this class calls them.
     */
    open fun onFixReset() {
    }

    open fun onEnabled() {
    }

    open fun onDisabled() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppEvents.Event) {
    }
}

/** Vertical accuracy of the fix, in metres. */
private val Location.verticalAccuracy: Float
    get() = verticalAccuracyMeters
