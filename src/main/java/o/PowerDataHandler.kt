package o

import app.SensorValue
import com.dradenia.android.sensors.R

/**
 * Power (W) read from a bicycle power sensor; -1 before the first reading.
 */
class PowerDataHandler(required: Boolean = true) : SensorValue<Float>(R.string.sen_power_sensor, -1f, isRequired = required) {

    override fun format(v: Float): CharSequence = "${DisplayFormatter.format(v.toDouble(), 0)} W"

    override fun isValid(): Boolean = super.isValid() && value() >= 0f
}
