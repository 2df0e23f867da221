package o

import com.dradenia.android.sensors.R
import java.util.concurrent.TimeUnit

/**
 * Humidity value.
 *
 * @param required whether the value is marked as required
 */
class HumiditySetting(required: Boolean = true) : ValueSetting<Float>(
    descRes = R.string.humidity,
    descInvalidValue = -1.0f,
    descStaleValue = TimeUnit.MINUTES.toMillis(5),
    required = required
) {
    override fun isValid(): Boolean {
        // first call parent's implementation,
        // after that do specific data validation
        return super.isValid() && ValueChecks.isValidHumidity(currentValue())
    }

    override fun format(value: Float): CharSequence {
        // Requires the shared formatter to be a UnitFormatter; any other type makes this cast
        // throw ClassCastException.
        return (DisplayFormatter.request.formatter() as UnitFormatter).formatHumidity(value)
    }
}
