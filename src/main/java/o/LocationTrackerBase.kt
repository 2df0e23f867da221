package o

import android.os.Handler
import android.location.Location
import android.os.Looper
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import app.Logger4
import o.LocationUtils as LocationValidator
import o.LocationUtils

/**
 * Base class containing common behavior for all location trackers.
 */
abstract class LocationTrackerBase: GnssLocationListener(true) {

    // holds timer for handling GPS lost, default is one minute
    private var gpsLostTimer: Timer? = null

    // holds time of last GPS location
    private var lastGpsFixMillis = 0L

    /**
     * Marks this tracker as a GNSS source, unlike the passive and forwarding listeners, which
     * report UNDEFINED.
     */
    override val sourceMode = GnssSourceMode.GNSS

    // handler on the main thread
    val handler = Handler(Looper.getMainLooper())

    /**
     * Handle common GPS lost timer cancellation.
     */
    override fun onStop() {
        // Cancelling here stops a pending timer from calling onGpsLost after tracking has stopped.
        gpsLostTimer?.cancel()
        gpsLostTimer = null
    }

    /**
     * Every extender must notify main module if the location was valid and should be
     * taken into account or not.
     * @return `true` if location was valid, `false` otherwise
     */
    protected open fun onLocationAccepted(loc: Location): Boolean {
        // By default every valid GPS location is passed on. Subclasses may reject a location, but
        // it still refreshes the fix time, fix state and lost timer.
        return true
    }

    /**
     * Internal callback called when location on GPS was lost. Implement your own behavior.
     */
    abstract fun onGpsLost()

    /** A location from the tracker (see [onNewLocationReceived]). */
    fun onLocation(trackPoint: TrackPoint, forceUpdate: Boolean = false) =
        onNewLocationReceived(LocationUtils.toAndroid(trackPoint), forceUpdate)

    /**
     * Once a new location is received, notify main module and determine, if it's needed
     * to send location update to upper modules. Then sets new timer for GPS lost period
     * to handle if GNSS updates stopped.
     * @param forceUpdate flag force update. This is useful for forced read when tracking just
     * started
     */
    fun onNewLocationReceived(loc: Location, forceUpdate: Boolean = false) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                "onNewLocationReceived(" + PointUtils.format(loc) + "), autoOff: "
                        + PrefsRegistry.gpsSettings().isAutoOffActive() + ", fixed: " + isFixed
                        + ", numOfHandledLocs: " + handledCount)
        }

        // check validity of location
        if (!LocationValidator.isValid(loc)) {
            val warnLogger = LogCategory.default
            if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(warnLogger, null),
                    "onNewLocationReceived(" + PointUtils.format(loc) + ", " + forceUpdate + "), invalid location")
            }
            return
        }

        // check current timestamp of a location
        if (loc.getTime() < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365)) {
            // location is older than a year, replace its time by the current time
            loc.setTime(System.currentTimeMillis())
        }

        // Only GPS locations refresh lastGpsFixMillis and reschedule the lost timer. Network
        // locations never postpone the GPS lost state.
        if (PointUtils.isGpsLocation(loc)) {
            // remember last time of GPS location
            lastGpsFixMillis = System.currentTimeMillis()

            // pass location together with computed altitude to active sensor recorder
            if (SensorRecorder.isActive()) {
                SensorRecorder
                    .updateAltitude(loc, AltitudeCalculator.calculate(LocationValidator.toLocation2(loc)))
            }

            // update time synchronization
            TimeManager.getInstance().sync(loc)

            // finally process received loc
            if (onLocationAccepted(loc)) {
                // Rejected locations are not sent on, but the steps below still run for them.
                notifyLocation(loc)
            }

            // enough locations handled, mark state as fixed
            if (handledCount >= 3) {
                // Once handledCount reaches 3, every further GPS location marks the state fixed
                // again.
                updateFixState(true, true)
            }

            //  update GPS lost timer
            scheduleGpsLostTimer()

        } else {
            // process 'network' location
            val age = System.currentTimeMillis() - lastGpsFixMillis
            // A network location within 15 s of the last GPS fix is ignored unless forced. With a
            // GPS fix at t, one at t+10 s is dropped and one at t+20 s passes. lastGpsFixMillis
            // starts at 0, so before any GPS fix every network location passes.
            if (age < TimeUnit.SECONDS.toMillis(15L) && !forceUpdate) {
                val debugLogger = LogCategory.default
                if (debugLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(debugLogger, null),
                        "onNewLocationReceived(), too early on 'network' location, GPS still valid")
                }
                return
            }

            // force notifyLocation to map
            notifyLocation(loc)
            // reset fixed state
            updateFixState(false, false)
        }
    }

    /**
     * Set new GPS source lost timer. If no GPS location arrives within certain period,
     * GPS is considered lost.
     */
    private fun scheduleGpsLostTimer() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "setNewGpsLostTimer()")
        }

        // cancel old timer
        gpsLostTimer?.cancel()
        // Only one timer is pending at a time, so each GPS location pushes the lost deadline
        // forward.
        gpsLostTimer = null

        // register new timer
        gpsLostTimer = Timer().apply {
            // check how much to wait before notifying user
            val waitSec = if (PrefsRegistry.gpsSettings().isAutoOffActive()) {
                // The delay is waitSec * 1000 + 60000 ms. An autoOffDelay of 30 gives 90000 ms.
                // With auto off disabled the delay is 60000 ms.
                PrefsRegistry.gpsSettings().sleepLength
            } else 0

            // schedule timer
            schedule(object : TimerTask() {

                // This runs on the Timer's own thread and hands the work to the main handler.
                override fun run() {
                    val timerLogger = LogCategory.default
                    if (timerLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(timerLogger, null),
                            "setNewGpsLostTimer(), perform timer, current: $this")
                    }
                    handler.post {
                        // skip if this timer was replaced or cancelled meanwhile
                        if (gpsLostTimer !== this@apply) return@post
                        gpsLostTimer = null

                        // notify that no location was provided
                        updateFixState(false, true)
                        // The fix state is cleared before the subclass reacts to the loss.
                        onGpsLost()
                    }
                }

                // wait
            }, (waitSec * 1000 + 60000).toLong())
        }
    }
}
