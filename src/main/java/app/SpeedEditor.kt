package app

import android.widget.EditText
import o.DisplayFormatter
import o.ExtractorFactory
import o.ResourceUtils

/**
 * Text field of a speed: shows a speed (m/s) in the speed units of the settings and reads it back.
 */
object SpeedEditor {

    val instance: SpeedEditor
        get() = this

    /** Speed units of the settings. */
    val unit: ExtractorFactory.ElementMapExtractor
        get() = DisplayFormatter.speedFormatter()

    /** Shows [value] (m/s) in [edit] in the units of [unit], its hint naming [titleRes] and the unit. */
    fun setup(edit: EditText, value: Double, unit: ExtractorFactory.ElementMapExtractor, titleRes: Int) {
        edit.hint = ResourceUtils.getString(titleRes) + " (" + unit.symbolBase(value) + ")"
        DisplayFormatter.setValue(edit, value, unit, 1, -1)
    }

    /** Speed (m/s) in [edit], NaN if it is no number or [validator] refuses it. */
    fun parse(edit: EditText, unit: ExtractorFactory.ElementMapExtractor,
              validator: (Double) -> Boolean = { true }): Double =
        DisplayFormatter.readValue(edit, unit, validator)
}
