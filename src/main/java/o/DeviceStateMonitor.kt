/*
 * Keeps a single process-wide monitor that caches the battery level and scale, temperature,
 * charging status, power-plug state and a 0–100 signal strength, all fed by system broadcasts and
 * a telephony listener. The instance is created lazily under a lock from the application context.
 * Its constructor posts registration of all three callbacks to the main thread, so the cached
 * values keep their defaults until that has run and the first callbacks arrive. Callers only read
 * the getters. clear() unregisters the callbacks and drops the instance, so the next access builds
 * and registers a new one.
 */
package o

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import app.Logger4
import app.registerAction
import app.unregisterAction

// Tracks battery, charging, power-connection and signal-strength state of the device.
class DeviceStateMonitor private constructor(private val context: Context) {

    companion object {
        const val SIGNAL_BARS = 8

        /**
         * Monitor object that both the lazy creation and clear() synchronize on.
         */
        private val lock = "PhoneStateInformation"
        private var instance: DeviceStateMonitor? = null

        /**
         * Double-checked creation: the outer null test skips locking once the instance exists, and
         * the inner test stops two threads that both saw null from each building a monitor.
         */
        val deviceStateMonitor: DeviceStateMonitor
            get() {
                if (instance == null) {
                    synchronized(lock) {
                        if (instance == null) {
                            instance = DeviceStateMonitor(AppContext.get())
                        }
                    }
                }
                return instance!!
            }

        /** The monitor (created on first use). */
        @JvmStatic
        fun get(): DeviceStateMonitor = deviceStateMonitor

        /** The monitor, as the screen settings name it. */
        @JvmStatic
        fun getInstance(): DeviceStateMonitor = deviceStateMonitor

        /** Creates the monitor at start, so its receivers are registered. */
        @JvmStatic
        fun init() {
            // Reading the property is enough to trigger creation and the posted registration.
            deviceStateMonitor
        }

        /**
         * Unregisters the current instance's callbacks and forgets it, so a later get() creates
         * and registers a fresh monitor; with no instance it only leaves the field null.
         */
        fun clear() {
            synchronized(lock) {
                instance?.unregisterReceivers()
                instance = null
            }
        }
    }

    /**
     * Held so unregisterReceivers() can remove the same objects that were registered; these stay
     * null until the posted registration has run.
     */
    private var batteryReceiver: BroadcastReceiver? = null
    private var powerReceiver: BroadcastReceiver? = null
    private var phoneStateListener: PhoneStateListener? = null
    var isCharging = false
        private set
    /**
     * Degrees Celsius converted from the broadcast's tenths value; -1 until the first battery
     * broadcast.
     */
    var batteryTemperature = -1.0f
        private set
    /**
     * Level scaled to 0–100 and truncated, so level 45 of scale 50 gives 90; reports 0 while
     * either value is unset (-1) or the level is 0.
     */
    val batteryPercent: Int
        get() = if (batteryScale > 0 && batteryLevel > 0) {
            (batteryLevel * 100.0 / batteryScale).toInt()
        } else {
            0
        }
    /**
     * Raw EXTRA_LEVEL, EXTRA_SCALE and EXTRA_VOLTAGE from the last battery broadcast; -1 means not
     * yet received or absent from the intent.
     */
    private var batteryLevel = -1
    private var batteryScale = -1
    private var batteryVoltage = -1
    var isPowerConnected = false
        private set

    /** A power source is connected ([isPowerConnected]). */
    val isPlugged: Boolean get() = isPowerConnected
    /**
     * 0–100 estimate from the last signal callback; it is 0 when unknown, for non-GSM readings, or
     * before any callback.
     */
    var signalStrength = 0
        private set

    init {
        // Registration runs on the main looper rather than the calling thread, so the
        // PhoneStateListener is constructed on a thread with a Looper.
        Handler(Looper.getMainLooper()).post {
            registerBatteryReceiver()
            registerPhoneStateListener()
            registerPowerChangeReceiver()
        }
    }

    private fun registerBatteryReceiver() {
        batteryReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // EXTRA_TEMPERATURE is in tenths of a degree, so 315 becomes 31.5f; a missing
                // extra gives -0.1f.
                batteryTemperature = intent.getIntExtra(
                    BatteryManager.EXTRA_TEMPERATURE,
                    -1
                ) / 10.0f
                batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
                // Both CHARGING and FULL count as charging, so a full battery still on the charger
                // reports true.
                isCharging = when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                    BatteryManager.BATTERY_STATUS_CHARGING,
                    BatteryManager.BATTERY_STATUS_FULL -> true
                    else -> false
                }
            }
        }
        registerAction(batteryReceiver!!, Intent.ACTION_BATTERY_CHANGED)
    }

    private fun registerPhoneStateListener() {
        phoneStateListener = object : PhoneStateListener() {
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                // Reset first so any path that finds no usable reading leaves 0 rather than the
                // previous value.
                this@DeviceStateMonitor.signalStrength = 0
                if (signalStrength.isGsm) {
                    val gsmSignalStrength = signalStrength.gsmSignalStrength
                    // Only 1..31 are mapped, linearly to percent: 16 gives 16 * 100 / 31 = 51.6,
                    // truncated to 51; any other value leaves 0.
                    if (gsmSignalStrength in 1..31) {
                        this@DeviceStateMonitor.signalStrength =
                            (gsmSignalStrength * 100.0 / 31.0).toInt()
                    }
                    // When the GSM reading gave nothing and the fallback flag is on, the 0–4 level
                    // is used instead, times 20 and clamped, so level 3 gives 60.
                    if (this@DeviceStateMonitor.signalStrength == 0 && Flags.signalLevelFallback) {
                        try {
                            this@DeviceStateMonitor.signalStrength =
                                (signalStrength.level * 20).coerceIn(0, 100)
                            return
                        } catch (e: SecurityException) {
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                                Logger4.w(
                                    e,
                                    LogFormatter.format(logger, null),
                                    "onSignalStrengthsChanged($signalStrength)"
                                )
                            }
                            return
                        }
                    }
                }
            }
        }
        // If no TelephonyManager can be obtained, the listener is not attached and signalStrength
        // stays 0.
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    /**
     * Fetched afresh on every access; a SecurityException is logged at error priority and yields
     * null, which callers handle with safe calls.
     */
    private val telephonyManager: TelephonyManager?
        get() {
            var telephonyManager: TelephonyManager? = null
            try {
                telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            } catch (e: SecurityException) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "getTelephonyManager()")
                }
            }
            return telephonyManager
        }

    private fun registerPowerChangeReceiver() {
        powerReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts with no action are ignored entirely; any other action still triggers
                // the refresh without changing the flag.
                val action = intent.action ?: return
                if (action == Intent.ACTION_POWER_CONNECTED) {
                    isPowerConnected = true
                } else if (action == Intent.ACTION_POWER_DISCONNECTED) {
                    isPowerConnected = false
                }
                afterChargeStateChanged()
            }
        }
        registerAction(powerReceiver!!, Intent.ACTION_POWER_CONNECTED)
        registerAction(powerReceiver!!, Intent.ACTION_POWER_DISCONNECTED)
    }

    private fun afterChargeStateChanged() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "afterChargeStateChanged()")
        }
        // Runs after the flag has been updated, so the refresh sees the new isPowerConnected
        // value.
        PrefsRegistry.appHolder.activity().update()
    }

    private fun unregisterReceivers() {
        batteryReceiver?.let { unregisterAction(it) }
        powerReceiver?.let { unregisterAction(it) }
        // Signal updates are stopped by listening again with LISTEN_NONE on a TelephonyManager
        // fetched here.
        phoneStateListener?.let { telephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE) }
    }
}
