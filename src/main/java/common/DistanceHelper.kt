package common

import android.widget.EditText
import o.DisplayFormatter
import java.util.Locale

/**
 * Distances entered in text fields of the settings, in the unit of short distances.
 */
object DistanceHelper {

    /** Unit short distances are entered in. */
    val defaultUnit: UnitDefinition
        get() = DisplayFormatter.distanceUnits()

    /** Writes [value] into [editText] as a number with [precision] decimals. */
    fun setDistance(editText: EditText, value: Float, unit: UnitDefinition, precision: Int) {
        editText.setText(String.format(Locale.US, "%.${precision}f", value))
    }

    /** The number in [editText], 0 if it holds none. */
    fun getDistance(editText: EditText, unit: UnitDefinition): Double =
        editText.text.toString().trim().replace(',', '.').toDoubleOrNull() ?: 0.0
}
