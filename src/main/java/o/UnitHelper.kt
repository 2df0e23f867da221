package o

import android.widget.EditText
import java.text.NumberFormat
import java.util.Locale

/**
 * Numbers in the units of the settings: the altitude format and the text fields that take a value.
 */
object UnitHelper {

    // format of the altitude fields, its unit follows the altitude units setting
    private val altitudeFormat = AltitudeFormat()

    /** Format of altitudes in the altitude units of the settings. */
    fun getAltitudeFormat(): AltitudeFormat {
        altitudeFormat.unit = DisplayFormatter.altitudeFormat.kind
        return altitudeFormat
    }

    /**
     * Shows [value] (base unit) in [edit] in the units of [format], with a hint naming the value
     * ([titleRes]) and the unit.
     */
    fun setupValueEdit(edit: EditText, value: Double, format: AltitudeFormat, titleRes: Int) {
        edit.hint = ResourceUtils.getString(titleRes) + " (" + format.symbolBase(value) + ")"
        DisplayFormatter.setValue(edit, value, format, format.precision, -1)
    }

    /** The value of [edit] in base units, NaN if it is no number or [validator] refuses it. */
    fun readValue(edit: EditText, format: AltitudeFormat, validator: (Double) -> Boolean): Double =
        DisplayFormatter.readValue(edit, format, validator)

    /** [value] with [minDecimals] to [maxDecimals] decimals, no grouping. */
    fun formatNumber(value: Double, minDecimals: Int, maxDecimals: Int): String {
        val nf = NumberFormat.getInstance(Locale.US)
        nf.isGroupingUsed = false
        nf.minimumFractionDigits = minDecimals
        nf.maximumFractionDigits = maxDecimals
        return nf.format(value)
    }

    /** [value] with exactly [decimals] decimals. */
    fun formatDecimal(value: Double, decimals: Int): String = formatNumber(value, decimals, decimals)
}
