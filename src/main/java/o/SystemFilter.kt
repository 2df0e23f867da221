package o

import com.dradenia.android.sensors.R

class SystemFilter(required: Boolean = true) : FilterBase<Int>(
        R.string.cadence, -1,
        required = required
) {

    /**
     * Formats the cadence value for display.
     */
    override fun write(cadence: Int): CharSequence {
        return LabelFormatter.instance.mediaItem().format(
                cadence
        )
    }

    override fun isValid(): Boolean {
        // Both checks must pass. Because of &&, the validator and read() are not reached when
        // super fails.
        return super.isValid() && Validator.instance.isValid(read())
    }
}
