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
    isRequired = required,
    forwardIfValid = forwardIfValid) {

    override fun format(sample: Float): CharSequence {
        // The speed (m/s) in the speed units of the settings.
        return o.DisplayFormatter.speedFormatter().format(sample.toDouble(), true)
    }

    override fun isValid(): Boolean {
        // Valid only when both the base check and the validator accept the value.
        return (super.isValid()
                && o.Validator.instance.isValid(value()))
    }
}
