package o

/**
 * Format of altitudes (base unit metres) in a chosen [unit] (0 metres, 1 feet) with [precision]
 * decimals, for the text fields that take an altitude.
 */
class AltitudeFormat : ExtractorFactory.ElementMapExtractor() {

    /** Unit of the shown values: 0 metres, 1 feet (as the altitude units setting). */
    var unit: Int = 0

    /** Decimals of the shown values. */
    var precision: Int
        get() = digits
        set(value) {
            digits = value
        }

    override val kind: Int
        get() = unit

    override fun toUnit(valFormat: Int, src: Double): Double = if (valFormat == 1) src / 0.3048 else src

    override fun toBase(valFormat: Int, src: Double): Double = if (valFormat == 1) src * 0.3048 else src

    override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = if (valFormat == 1) "ft" else "m"

    /** [value] (metres) in this format, with its unit symbol when [withUnit]. */
    fun formatValue(value: Double, withUnit: Boolean): String = format(value, withUnit)
}
