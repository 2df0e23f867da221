package app

/**
 * Implementation for speed.
 */
class SpeedValue(
    required: Boolean = true,
    forwardIfValid: Boolean = true
) : SensorValue<Float>(
    com.dradenia.android.sensors.R.string.speed,
    -1f,
    required = required,
    forwardIfValid = forwardIfValid) {

    override fun write(sample: Float): CharSequence {
        // The current formatter must be a ValueFormatter, otherwise the cast throws.
        return (LabelFormatter.current.get() as ValueFormatter).format(sample)
    }

    override fun isValid(): Boolean {
        // Valid only when both the base check and the validator accept the value.
        return (super.isValid()
                && MappedAccessor.validator.write(value))
    }
}
