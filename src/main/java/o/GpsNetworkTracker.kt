/*
 * Tracks location through both the network and GPS providers, writing each fix as a track point
 * and keeping a repeating alarm going while GPS is on. startTracking requests network updates and
 * then GPS updates. Each GPS fix removes the network listener, and losing the GPS provider turns
 * network updates back on. Each alarm broadcast reaches checkStateReceiver once registerReceivers
 * has run. The receiver may play a one-time warning sound and then schedules the next alarm, so
 * the chain continues until cancelKeepAwake.
 */
package o

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import o.GpsTrackerBase as BaseLocationTracker
import o.GnssLocationTracker as TrackerConfig
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import app.WidgetManager
import java.util.concurrent.TimeUnit
import app.registerAction
import app.unregisterAction

class GpsNetworkTracker(context: Context, config: TrackerConfig) : BaseLocationTracker(context, config) {
    /**
     * Only ever set to true here, so the stale-alarm sound plays at most once per tracker
     * instance.
     */
    private var warned = false
    /**
     * Time the latest alarm was scheduled; handleAlarmCheckState measures elapsed time against it.
     */
    private var lastAlarmTime = 0L

    private val gpsListener = GpsListener()
    private val networkListener = NetworkListener()
    /**
     * Uses the same action string that registerReceivers listens for, so fired alarms reach
     * checkStateReceiver.
     */
    private val alarmIntent: PendingIntent = AlarmIntents.create(Intent("INTENT_ACTION_CHECK_STATE"), context)

    private val checkStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (AppLogger.instance.isDebugEnabled) {
                AppLogger.instance.debug(message = "onReceive(), action: ${intent?.action}")
            }
            if (intent == null || intent.action == null) {
                return
            }

            when (intent.action) {
                "INTENT_ACTION_CHECK_STATE" -> handleAlarmCheckState()
            }
        }
    }

    override fun registerReceivers() {
        registerAction(checkStateReceiver, "INTENT_ACTION_CHECK_STATE")
    }

    override fun startTracking() {
        enableNetwork()
        enableGps()
    }

    override fun stopTracking(onStopped: () -> Unit) {
        disableNetwork()
        disableGps(onStopped)
    }

    override fun unregisterReceivers() {
        unregisterAction(checkStateReceiver)
    }

    private fun enableNetwork() {
        try {
            // Zero minimum time and distance ask for every update the provider delivers; any
            // exception, such as a SecurityException without location permission, is only logged
            // and leaves network updates off.
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0L,
                0F,
                networkListener
            )
        } catch (e: Exception) {
            if (AppLogger.instance.isErrorEnabled) {
                AppLogger.instance.error(
                    throwable = e,
                    message = "enableNetwork"
                )
            }
        }
    }

    private fun disableNetwork() {
        locationManager.removeUpdates(networkListener)
    }

    private fun enableGps() {
        if (AppLogger.instance.isDebugEnabled) {
            AppLogger.instance.debug(message = "enableGps()")
        }
        gpsListener.counter = 0

        try {
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                0L,
                0F,
                gpsListener
            )
        } catch (e: Exception) {
            if (AppLogger.instance.isErrorEnabled) {
                AppLogger.instance.error(
                    throwable = e,
                    message = "enableGps()"
                )
            }
        }

        // The alarm chain starts even if the GPS request above threw.
        setupKeepAwake()
    }

    private fun disableGps(onStopped: () -> Unit) {
        if (AppLogger.instance.isDebugEnabled) {
            AppLogger.instance.debug(message = "disableGps()")
        }
        // The alarm is cancelled before GPS updates are removed, and onStopped runs synchronously
        // after both.
        cancelKeepAwake()
        locationManager.removeUpdates(gpsListener)
        onStopped()
    }

    private fun setupKeepAwake() {
        // With keep-awake disabled no alarm is scheduled, so handleAlarmCheckState is never
        // triggered and no warning can play.
        if (AppFlags.keepAwakeDisabled) {
            return
        }
        if (AppLogger.instance.isDebugEnabled) {
            AppLogger.instance.debug(message = "setupKeepAwakeSystem()")
        }

        lastAlarmTime = System.currentTimeMillis()
        // Next alarm is 5 s out when isShortInterval() is true, otherwise 10 s; scheduled at
        // 1,000,000 ms with a short interval, it fires at 1,005,000 ms.
        val timeToHaveLast = TimeUnit.SECONDS.toMillis(if (isShortInterval()) 5 else 10)
        AlarmScheduler.instance.schedule(alarmManager, System.currentTimeMillis() + timeToHaveLast, alarmIntent)
    }

    private fun cancelKeepAwake() {
        if (AppLogger.instance.isDebugEnabled) {
            AppLogger.instance.debug(message = "cancelKeepAwakeSystem()")
        }
        alarmManager.cancel(alarmIntent)
    }

    private fun handleAlarmCheckState() {
        // Because setupKeepAwake resets lastAlarmTime on every scheduling, timeDiff is normally
        // about 5 to 10 s; it exceeds 15 minutes (900,000 ms) only when an alarm arrives far later
        // than scheduled.
        val timeDiff = System.currentTimeMillis() - lastAlarmTime
        if (AppLogger.instance.isDebugEnabled) {
            AppLogger.instance.debug(message = "handleAlarmCheckState(), timeDiff: $timeDiff, warned: $warned")
        }
        // The warning needs alarms enabled and a resumed activity; with no current activity it
        // counts as background and nothing plays.
        if (!warned && AppFlags.alarmsEnabled) {
            val isForeground = ContextHolder.instance.currentActivity?.isActivityInOnResume() ?: false
            if (isForeground && timeDiff > TimeUnit.MINUTES.toMillis(15)) {
                SoundPlayer.instance.play(2)
                warned = true
            }
        }
        // Reschedules unconditionally, whether or not a warning played.
        setupKeepAwake()
    }

    private abstract inner class BaseLocationListener : LocationListener {
        override fun onProviderEnabled(provider: String) {
            if (AppLogger.instance.isDebugEnabled) {
                AppLogger.instance.debug(message = "onProviderEnabled($provider)")
            }
        }

        override fun onProviderDisabled(provider: String) {
            if (AppLogger.instance.isDebugEnabled) {
                AppLogger.instance.debug(message = "onProviderDisabled($provider)")
            }
            // Only the getter is invoked; its result is not used
            locationManager
            AppContext.instance.onTrimMemory()
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            // Status changes from either provider are forwarded to statusHandler.
            statusHandler.onStatus(provider, status)
        }
    }

    private inner class GpsListener : BaseLocationListener() {
        var counter = 0

        override fun onLocationChanged(loc: Location) {
            if (AppLogger.instance.isDebugEnabled) {
                AppLogger.instance.debug(message = "onLocationChanged($loc)")
            }
            // Each GPS fix removes network updates, so only GPS points are written while GPS keeps
            // delivering.
            disableNetwork()

            write(toTrackPoint(loc))

            WidgetManager.refresh()
        }

        override fun onProviderDisabled(provider: String) {
            super.onProviderDisabled(provider)
            // On GPS loss the current track, if any, is marked as network-sourced and written with
            // addIgnore before network updates resume.
            val track = LocationTracker.instance.currentTrack
            if (track != null) {
                track.provider = LocationManager.NETWORK_PROVIDER
                write(track, addIgnore = true)
            }
            enableNetwork()
        }
    }

    private inner class NetworkListener : BaseLocationListener() {
        override fun onLocationChanged(loc: Location) {
            if (AppLogger.instance.isDebugEnabled) {
                AppLogger.instance.debug(message = "onLocationChanged($loc)")
            }
            // Network fixes are written only until a GPS fix arrives and removes this listener.
            write(toTrackPoint(loc))
        }
    }

    companion object
}
