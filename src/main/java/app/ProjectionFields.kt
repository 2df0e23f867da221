package app

import android.widget.EditText
import common.UnitDefinition
import common.isValid
import common.setUnit
import common.showError
import o.DisplayFormatter
import java.util.Locale

/** Azimuths typed in fields, in degrees, e.g. "45.0°". */
object AzimuthDegrees : UnitDefinition {
    override val precision: Int = 1
    override fun format(value: Double): String = String.format(Locale.US, "%.1f°", value)
}

/** Unit azimuths are typed in (the projection's field). */
fun DisplayFormatter.azimuthUnits(): UnitDefinition = AzimuthDegrees

/**
 * The number typed in [edit] in [unit]; NaN, and the field marked, when it holds none or
 * [accept] refuses it.
 */
fun DisplayFormatter.parse(edit: EditText, unit: UnitDefinition, accept: (Double) -> Boolean = { true }): Double {
    val value = edit.text?.toString()?.trim()?.replace(',', '.')?.toDoubleOrNull()
    if (value == null || !value.isValid() || !accept(value)) {
        edit.showError()
        return Double.NaN
    }
    return value
}

/** Shows [value] in [edit] in [unit] with [extraDecimals] more decimals (empty for NaN), named by the hint [hintRes]. */
fun DisplayFormatter.bind(edit: EditText, value: Double, unit: UnitDefinition, hintRes: Int, extraDecimals: Int) {
    edit.setHint(hintRes)
    if (value.isNaN()) edit.setText("") else edit.setUnit(value, unit, extraDecimals)
}
