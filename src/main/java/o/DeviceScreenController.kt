package o

import android.content.Context
import android.os.PowerManager
import android.app.Activity
import android.view.WindowManager

/**
 * State of the device's screen.
 */
object DeviceScreenController {

    /** This controller, for callers that reach it as an instance. */
    val instance: DeviceScreenController
        get() = this

    /** This controller (as [instance]). */
    fun get(): DeviceScreenController = this

    /** How the device vibrates. */
    enum class VibrationType { DEFAULT }

    /** Vibrates the device once for [activity] (a short confirming buzz). */
    fun vibrate(activity: Activity?, type: VibrationType) = VibrationSupport.vibrate()

    /** The screen's state now. */
    fun screenState(): ScreenState {
        val pm = AppContext.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return ScreenState(pm.isInteractive)
    }

    /**
     * State of the screen at one moment: [interactive] while it is on.
     */
    class ScreenState(private val interactive: Boolean) {

        /** `true` when the screen is off. */
        fun isScreenOff(): Boolean = !interactive
    }

    /** What asked to keep the screen on. */
    enum class Trigger { KEY_EVENT }

    /** The screen as the app's windows hold it: kept on, or left to turn off. */
    fun screen(): Screen = Screen

    /**
     * Keeps the screen of an activity's window on (and turns it on), or releases it so that the
     * device turns it off after its timeout.
     */
    object Screen {

        /** Turn the screen on and keep it on while [activity] is shown. */
        fun keepOn(activity: Activity?, trigger: Trigger) {
            activity ?: return
            activity.runOnUiThread {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            }
        }

        /** Let the screen turn off again. */
        fun release(activity: Activity) {
            activity.runOnUiThread {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            }
        }

        /** [release] when the screen is kept on, else [keepOn]. */
        fun toggle(activity: Activity) {
            val flags = activity.window.attributes.flags
            if (flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0) {
                release(activity)
            } else {
                keepOn(activity, Trigger.KEY_EVENT)
            }
        }
    }
}
