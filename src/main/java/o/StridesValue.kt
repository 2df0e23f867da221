package o

import com.dradenia.android.sensors.R

/**
 * Defaults to -1. Validity also requires ValueChecks to accept the current value.
 */
class StridesValue @JvmOverloads constructor(required: Boolean = true) : SensorValue<Long>(
        R.string.strides, -1L, required = required) {

    override fun formatValue(value: Long): CharSequence {
        return LabelFormatter.formatter.numberFormatter().format(value)
    }

    override fun isValid(): Boolean {
        return super.isValid() && ValueChecks.isValid(value())
    }
}
