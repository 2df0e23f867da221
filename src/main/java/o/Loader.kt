package o

import app.SensorValue
import com.dradenia.android.sensors.R

/**
 * E-bike odometer, the float the bike answers to request 260 (polled only every 15 seconds, a
 * slowly changing total); -1 before the first reading.
 */
class Loader(required: Boolean = true) : SensorValue<Float>(R.string.sen_odometer, -1f, isRequired = required) {

    override fun format(v: Float): CharSequence = DisplayFormatter.format(v.toDouble(), 1)

    override fun isValid(): Boolean = super.isValid() && value() >= 0f
}
