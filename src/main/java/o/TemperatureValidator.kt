package o

/**
 * Check of a temperature reading of a sensor (degrees Celsius).
 */
object TemperatureValidator {

    /** The lowest temperature there is (absolute zero), in degrees Celsius. */
    private const val ABSOLUTE_ZERO = -273.15f

    /**
     * `true` when [value] is a real reading: a finite number not below absolute zero (the
     * temperature values hold negative infinity before their first reading).
     */
    fun isValid(value: Float): Boolean {
        return !value.isNaN() && !value.isInfinite() && value >= ABSOLUTE_ZERO
    }
}
