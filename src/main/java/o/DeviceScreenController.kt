package o

import android.content.Context
import android.os.PowerManager

/**
 * State of the device's screen.
 */
object DeviceScreenController {

    /** This controller, for callers that reach it as an instance. */
    val instance: DeviceScreenController
        get() = this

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
}
