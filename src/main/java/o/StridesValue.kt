/*
 * Long sensor value for strides, required unless built with false. It is valid only when both the
 * base check and Validator accept its value, and it is shown through the shared number formatter.
 */
package o

import app.SensorValue
import com.dradenia.android.sensors.R

class StridesValue @JvmOverloads constructor(required: Boolean = true) : SensorValue<Long>(
        R.string.strides, -1L, isRequired = required) {

    override fun format(value: Long): CharSequence {
        return LabelFormatter.formatter.numberFormatter().format(value)
    }

    override fun isValid(): Boolean {
        return super.isValid() && Validator.instance.isValid(value())
    }
}
