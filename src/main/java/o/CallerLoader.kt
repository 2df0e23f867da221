package o

import app.SensorValue
import com.dradenia.android.sensors.R

/**
 * E-bike motor power (W), the 16-bit number the bike answers to request 256 (polled every
 * second with the assist mode); -1 before the first reading.
 */
class CallerLoader(required: Boolean = true) : SensorValue<Int>(R.string.power, -1, isRequired = required) {

    override fun format(v: Int): CharSequence = "$v W"

    override fun isValid(): Boolean = super.isValid() && value() >= 0
}
