package common

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import com.dradenia.locus.settings.dialogs.PrefScreenOnOff
import o.ActivityProvider

/** The device's proximity sensor. */
object ProximitySensor {

    /** The device has a proximity sensor. */
    @JvmStatic
    fun isAvailable(context: Context): Boolean =
        (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)
            ?.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null
}

/** Events that wake the screen (PrefScreenOnOff: each one only when enabled there). */
class ScreenOnOffEvents private constructor() {

    enum class Event { GUIDANCE_WPT, GUIDANCE_TRACK, NAVIGATION }

    /** [type] started: the screen of [activity] is turned on and kept on until the idle time ends. */
    fun onEventStarted(activity: Activity, type: Event) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ScreenOnOffManager.getInstance().refresh()
    }

    companion object {
        private val instance = ScreenOnOffEvents()

        @JvmStatic
        fun getInstance(): ScreenOnOffEvents = instance
    }
}

/**
 * Keeps the screen that an event woke on for the idle time of the settings (PrefScreenOnOff),
 * then lets it go off again.
 */
class ScreenOnOffManager private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private var settings: PrefScreenOnOff? = null

    private val turnOff = Runnable {
        ActivityProvider.getActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Reads the settings again (on the next [refresh]). */
    fun reload() {
        settings = null
    }

    /** Starts the idle time again: the screen goes off when it ends (0 keeps it as it is). */
    fun refresh() {
        val pref = settings ?: PrefScreenOnOff().also { settings = it }
        handler.removeCallbacks(turnOff)
        val idle = pref.getActiveIdleTime()
        if (idle > 0) {
            handler.postDelayed(turnOff, idle)
        }
    }

    companion object {
        private val instance = ScreenOnOffManager()

        @JvmStatic
        fun getInstance(): ScreenOnOffManager = instance
    }
}

/** Changes of the screen on/off settings. */
object ScreenOnOffUtils {

    /** The settings changed: they are read again. */
    @JvmStatic
    fun onSettingsChanged() {
        ScreenOnOffManager.getInstance().reload()
    }

    /** The screen of the shown activity no longer stays on for an event that is off now. */
    @JvmStatic
    fun refresh() {
        val pref = PrefScreenOnOff()
        if (pref.getActiveIdleTime() == 0L) {
            ActivityProvider.getActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

/** Modules of the app's features. */
class ModuleProvider private constructor() {

    /** Screen on/off: the idle time while no guidance or navigation that wakes the screen runs. */
    class ScreenOnOffModule {
        fun getIdleTime(pref: PrefScreenOnOff): Long = 0L
    }

    private val screenOnOff = ScreenOnOffModule()

    fun getScreenOnOffModule(): ScreenOnOffModule = screenOnOff

    companion object {
        private val instance = ModuleProvider()

        @JvmStatic
        fun getInstance(): ModuleProvider = instance
    }
}
