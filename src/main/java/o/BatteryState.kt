package o

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * State of the device's battery at one moment, read from the system's last battery broadcast.
 *
 * @param level charge in percent, NaN when not known
 * @param temperature temperature in degrees Celsius, NaN when not known
 */
class BatteryState(private val level: Double, private val temperature: Double) {

    /** Charge of the battery in percent. */
    fun level(): Double = level

    /** Temperature of the battery in degrees Celsius. */
    fun temperature(): Double = temperature

    companion object {

        /**
         * Current state of the battery.
         */
        @JvmStatic
        fun current(context: Context = AppContext.context): BatteryState {
            val intent: Intent? = context.registerReceiver(null,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            // the temperature comes in tenths of a degree
            val temp = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
                    ?: Int.MIN_VALUE
            return BatteryState(
                    if (level >= 0 && scale > 0) level * 100.0 / scale else Double.NaN,
                    if (temp != Int.MIN_VALUE) temp / 10.0 else Double.NaN)
        }
    }
}
