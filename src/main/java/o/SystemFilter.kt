package o

import app.SensorValue
import com.dradenia.android.sensors.R

class SystemFilter(required: Boolean = true) : SensorValue<Int>(
        R.string.cadence, -1,
        isRequired = required
) {

    /**
     * Formats the cadence value for display.
     */
    override fun format(cadence: Int): CharSequence {
        return DisplayFormatter.format(
                cadence.toDouble(), 0
        )
    }

    override fun isValid(): Boolean {
        // Both checks must pass. Because of &&, the validator and value() are not reached when
        // super fails.
        return super.isValid() && Validator.instance.isValid(value())
    }
}
