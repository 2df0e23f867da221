package o

import android.widget.EditText
import java.text.NumberFormat
import java.text.ParsePosition

/**
 * Number entry fields: values shown in and read back from an [EditText] with a number format.
 */
object NumberField {

    /** Plain numbers, up to two decimals. */
    fun defaultFormat(): NumberFormat = NumberFormat.getNumberInstance().apply {
        maximumFractionDigits = 2
        isGroupingUsed = false
    }

    /** Fractions shown as percent (0.15 is "15%"), up to one decimal. */
    fun percentFormat(): NumberFormat = NumberFormat.getPercentInstance().apply {
        maximumFractionDigits = 1
        isGroupingUsed = false
    }

    /** Shows [value] in [field] with [format], with the hint [hintRes]. */
    fun setValue(field: EditText, value: Number, format: NumberFormat, hintRes: Int) {
        field.setHint(hintRes)
        field.setText(format.format(value.toDouble()))
    }

    /** The number in [field] read with [format]; 0 for an empty field or text that isn't one. */
    fun read(field: EditText, format: NumberFormat): Double {
        val value = parse(field.text.toString(), format)
        return if (value.isNaN()) 0.0 else value
    }

    /**
     * [text] read with [format] (a percent format takes "15" as well as "15%"); NaN when it
     * holds no number.
     */
    fun parse(text: String, format: NumberFormat): Double {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) {
            return Double.NaN
        }
        val pos = ParsePosition(0)
        val parsed = format.parse(trimmed, pos)
        if (parsed != null && pos.index == trimmed.length) {
            return parsed.toDouble()
        }
        val plain = trimmed.removeSuffix("%").trim().replace(',', '.').toDoubleOrNull()
            ?: return Double.NaN
        return if (format.format(1).contains('%')) plain / 100.0 else plain
    }
}

/** Shows the fraction [value] with the percent [format]; NaN leaves the field empty. */
fun EditText.setPercent(value: Double, format: NumberFormat) {
    setText(if (value.isNaN()) "" else format.format(value))
}

/** The fraction in this field read with the percent [format]; NaN when it holds no number. */
fun EditText.getPercent(format: NumberFormat): Double = NumberField.parse(text.toString(), format)

/** `true` for a number that is neither NaN nor infinite. */
fun Double.isValid(): Boolean = !isNaN() && !isInfinite()
