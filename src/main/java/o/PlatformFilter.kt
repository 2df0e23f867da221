/*
 * Sensor value for assist mode that passes one minute in milliseconds to its base and shows
 * integer codes 0 to 3 as mode names.
 */
package o

import app.SensorValue
import java.util.concurrent.TimeUnit

/**
 * Assist mode value shown by its label.
 */
class PlatformFilter(required: Boolean = true) : SensorValue<Any?>(
    com.dradenia.android.sensors.R.string.assist_mode,
    null, TimeUnit.MINUTES.toMillis(1), required
) {

    override fun format(value: Any?): CharSequence {
        return label(value as Int)
    }

    fun label(value: Int): CharSequence {
        // For example, 2 gives TRAIL, and any code outside 0 to 3 gives "--".
        return when (value) {
            0 -> "OFF"
            1 -> "ECO"
            2 -> "TRAIL"
            3 -> "TURBO"
            else -> "--"
        }
    }
}
