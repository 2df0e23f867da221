/*
 * Defines an odometer sensor item holding a Float that defaults to 0 and refreshes every minute
 * (60,000 ms).
 */
package app

import com.dradenia.android.sensors.R
import java.util.concurrent.TimeUnit

internal class OdometerSensor(required: Boolean = false) : SensorItem<Float>(
    titleResId = R.string.sen_odometer,
    defaultValue = 0F,
    autoRefreshTime = TimeUnit.MINUTES.toMillis(1),
    required = required
) {
    override fun display(value: Float): CharSequence {
        // The provider's result is cast to IFormatter; any other type throws ClassCastException.
        return (LabelFormatter.provider.get() as IFormatter).format(value)
    }
}
