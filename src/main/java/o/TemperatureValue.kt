/*
 * Describes a temperature sensor value that hands SensorValue negative infinity and five minutes
 * in milliseconds, formats readings through the display temperature formatter, and tightens
 * validity with an extra check.
 */
package o

import app.SensorValue
import com.dradenia.android.sensors.R
import java.util.concurrent.TimeUnit

class TemperatureValue(
    labelRes: Int = R.string.temperature,
    isRequired: Boolean = true,
    useForwardAlgorithm: Boolean = true
) : SensorValue<Float>(
    labelRes,
    Float.NEGATIVE_INFINITY,
    TimeUnit.MINUTES.toMillis(5),
    isRequired,
    useForwardAlgorithm
) {
    override fun format(value: Float): CharSequence {
        return DisplayFormatter.temperatureFormatter().format(value)
    }

    override fun isValid(): Boolean {
        // Both checks must pass; thanks to short-circuiting, value() is read and validated only
        // after the base check succeeds.
        return super.isValid()
                && TemperatureValidator.isValid(value())
    }
}
