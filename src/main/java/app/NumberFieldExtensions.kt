package app

import android.text.InputType
import android.widget.EditText
import com.dradenia.android.library.core.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Get current value and validate if possible. If not allowed , set error.
 * @param extractor parameter type of the value
 * @param validator test of the converted value
 * @return value or NaN if there is not correct number
 */
fun EditText.getText(
        extractor: NumberFieldType,
        validator: (Double) -> Boolean = { true }
): Double {
    // get value from EditText field and try to parse
    var value = NumberParser.parseDouble(text.toString())
    // Unparseable text becomes NaN, so convert() and the validator both receive NaN rather than an
    // exception.
    if (!value.isValidNumber()) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "getText($extractor, $validator), invalid number, not tested, converted to 0.0")
        }
        value = Double.NaN
    }

    // check if is allowed value
    value = extractor.convert(extractor.descriptor(), value)
    // A rejected value marks the field through setError() and returns NaN, so callers must test
    // for NaN.
    return if (validator(value)) {
        value
    } else {
        setError()
        Double.NaN
    }
}

/**
 * Setup correct parameters for field.
 * @param value inserted editable data
 * @param extractor parameter type we need to insert
 * @param emptyHint hint resource (-1 keeps current hint, 0 clears it)
 * @param scaleMax maximal value scale taken from "extractor" by default
 */
fun EditText.setupField(
        value: Double,
        extractor: NumberFieldType,
        emptyHint: Int = 0,
        scaleMax: Int = extractor.maxScale()
) {

    // set field inputType (signed vs. Unsigned)
    var inputType = if (extractor.isSigned()) {
        // The signed flag lets the keyboard accept a leading minus sign.
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
    } else {
        InputType.TYPE_CLASS_NUMBER
    }

    // check if we should add decimals to input type
    if (scaleMax > 0) {
        // Decimals are enabled only for scaleMax above 0. For example, a signed type with scale 2
        // gives CLASS_NUMBER | SIGNED | DECIMAL.
        inputType = inputType or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }
    this.inputType = inputType

    // set field value to correct value format
    val parType = extractor.descriptor()
    // An invalid value, such as NaN, leaves the existing text untouched.
    if (value.isValidNumber()) {
        setText(extractor.format(parType, value, false))
    }

    // apply hint
    if (emptyHint != -1) {
        // Hint id 0 clears the hint and -1 keeps the current one.
        if (emptyHint == 0) {
            hint = ""
        } else {
            hint = getString(emptyHint)
        }
    }

    // set image for field
    applyDrawable(extractor.icon(parType))
}

fun InputFieldLayout.setupInputLayout(
        value: Double,
        extractor: NumberFieldType,
        emptyText: Int) {

    // The same emptyText is passed as the field hint id, so the -1 and 0 rules apply to it.
    editText().setupField(value, extractor, emptyText)

    if (emptyText >= 0) {
        hint = if (emptyText == 0) "" else getString(emptyText)
    }
}

/**
 * Set drawable to field.
 * @param drawableRes drawable resource ID to set
 */
fun EditText.applyDrawable(drawableRes: Int) {
    // add drawable
    if (drawableRes != R.drawable.var_empty) {
        // var_empty means "no icon", so nothing is applied.
        UnionFactory.create(drawableRes).applyTo(this)
    }
}
