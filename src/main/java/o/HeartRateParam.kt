/*
 * Integer setting under the heart-rate label, given -1 and required by default, valid only when
 * the base check and HeartRates.isValid both accept its value.
 */
package o

import com.dradenia.android.sensors.R

class HeartRateParam(
    required: Boolean = true
) : SettingParam<Int>(
    R.string.heart_rate,
    -1,
    required = required
) {

    override fun formatValue(value: Int): CharSequence {
        return value.toString()
    }

    override fun isValid(): Boolean {
        return super.isValid()
                && HeartRates.isValid(value())
    }
}
