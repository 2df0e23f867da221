package common

import o.DisplayFormatter
import o.ExtractorFactory

/** Units of the values that text fields of the settings dialogs take. */
object UnitsFormatter {

    // times are typed in seconds
    private val seconds = object : ExtractorFactory.ElementMapExtractor() {
        override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = "s"
    }

    /** Units of times (seconds). */
    fun timeUnit(): ExtractorFactory.ElementMapExtractor = seconds

    /** Units of lengths (metres in the length units of the settings). */
    fun lengthUnit(): ExtractorFactory.ElementMapExtractor = DisplayFormatter.accuracyFormatter()

    /**
     * [text] read in the units of [unit] and converted to its base unit; NaN when it is no number
     * or [validator] refuses it.
     */
    fun parseValue(text: String, unit: ExtractorFactory.ElementMapExtractor, validator: (Double) -> Boolean): Double {
        val value = text.trim().replace(',', '.').toDoubleOrNull() ?: return Double.NaN
        if (!validator(value)) {
            return Double.NaN
        }
        return unit.toBase(value)
    }
}
