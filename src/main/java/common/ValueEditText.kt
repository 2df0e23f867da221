package common

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import o.DisplayFormatter
import o.ExtractorFactory
import o.NumberParser

/** Text field of a number in the units of a formatter ([setNumberValue], [UnitsFormatter.parseValue]). */
class ValueEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {

    /** Text typed in the field. */
    fun readText(): String = text?.toString() ?: ""
}

/**
 * Shows [value] (base unit) in the field in the units of [unit], whole numbers without decimals;
 * the cursor goes to [cursorPosition] (-1 for the end).
 */
fun EditText.setNumberValue(value: Number, unit: ExtractorFactory.ElementMapExtractor, cursorPosition: Int) {
    val decimals = if (value is Int || value is Long) 0 else unit.digits
    DisplayFormatter.setValue(this, value.toDouble(), unit, decimals, cursorPosition)
}

/** The number is neither NaN nor infinite. */
fun Double.isValidNumber(): Boolean = !isNaN() && !isInfinite()

/** The text as a whole number, 0 if it is none. */
fun String.toIntNumber(): Int = NumberParser.parseInt(this)

/** The text as a number, 0 if it is none. */
fun String.toFloatNumber(): Float = NumberParser.parseFloat(this)
