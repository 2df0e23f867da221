package o

import android.widget.EditText

/**
 * Reading and writing of values that an [EditText] shows in the units of a formatter.
 */
object EditTextValues {

    /**
     * Value of [text], read in the units of [extractor] and converted to its base unit; NaN when
     * the text is no number or [validator] refuses it.
     */
    @JvmStatic
    fun readValue(text: EditText, extractor: ExtractorFactory.ElementMapExtractor,
            validator: (Double) -> Boolean): Double {
        val value = text.text.toString().trim().replace(',', '.').toDoubleOrNull()
                ?: return Double.NaN
        if (!validator(value)) {
            return Double.NaN
        }
        return extractor.toBase(value)
    }

    /**
     * Show [value] (base unit) in [text] in the units of [extractor], with [decimalPlace]
     * decimals, and place the cursor at [cursorPosition] (-1 for the end).
     */
    @JvmStatic
    fun writeValue(text: EditText, value: Double, extractor: ExtractorFactory.ElementMapExtractor,
            decimalPlace: Int, cursorPosition: Int) {
        text.setText(DisplayFormatter.formatPlain(extractor.toUnit(value), decimalPlace))
        val length = text.text.length
        text.setSelection(if (cursorPosition in 0..length) cursorPosition else length)
    }
}
