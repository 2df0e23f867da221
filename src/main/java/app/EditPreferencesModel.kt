/*
 * Turns preference items taken from the state handle into editable text fields, then writes the
 * entered values back once every field passes validation. During construction, each item
 * configures a throwaway EditTextPreference so that its unit, minimum and maximum can be read off.
 * These are stored in a PreferenceState together with the item's setValue reference.
 * validateAndSave checks every field against three rules and, only if all of them pass, converts
 * and stores each value in list order.
 */
package app

import o.UiText
import o.AppContext

import com.dradenia.android.library.core.settings.custom.EditTextPreference

/**
 * The preference list is built once, when the model is created; if the handle has no "preferences"
 * entry or its function returns null, the list is empty.
 */
class EditPreferencesModel(
    handle: StateHandle
): BaseModel() {
    
    // state of a single edited preference
    data class PreferenceState(
        val name: String,
        val description: String,
        val value: InputField<String>,
        val unit: UnitConverter?,
        val minimumValue: Double,
        val maximumValue: Double,
        val setValue: (value: String) -> Unit
    )

    // build list of preferences
    val preferences = (handle.get("preferences") as (() -> List<PreferenceItem>?)?
        )?.invoke()
        ?.map { p ->
            val ps = object : EditTextPreference(
                AppContext.get()
            ) { }.also {
                // setupEditor must run before unit(), minValue() and maxValue() are read below,
                // because those values come from the configured editor, not from p.
                p.setupEditor(it)
            }
            PreferenceState(
                name = p.title().toString(),
                description = p.summary().toString(),
                value = InputField.create(
                    this,
                    (ps.unit()?.let {
                        // With a unit, the field starts from p.currentValue() formatted in the
                        // unit's base unit; without one, it starts from p.valueText().
                        it.format(it.baseUnit(), p.currentValue(), false)
                    } ?: p.valueText())
                ),
                unit = ps.unit(),
                minimumValue = ps.minValue(),
                maximumValue = ps.maxValue(),
                setValue = p::setValue
            )
        }
        ?: listOf()

    /**
     * With an empty list, all() is true on the empty result and the loop does nothing, so nothing
     * is stored and onValueSaved is never called.
     */
    fun validateAndSave() {
        // verification here; each rule returns true when the entered text is invalid
        val canSave = preferences.map {
            // Using map means validate runs on every field rather than stopping at the first
            // failure. Bounds are compared after unit.convert with the base unit, the same
            // conversion used when saving. For example, with no unit and a minimum of 1.0, the
            // text "0.5" parses to 0.5, and the minimum rule flags the field.
            it.value.validate(arrayOf(
                UiText.Resource(com.dradenia.android.library.core.R.string.invalid_value) to
                    { s -> NumberParser.parseOrNull(s) == null },
                UiText.Resource(
                    com.dradenia.android.library.core.R.string.value_below_minimum_X,
                    arrayOf(UiText.Arg.Text(it.unit?.let { u ->
                        u.formatValue(it.minimumValue)
                    }?.toString() ?: it.minimumValue.toString()))
                ) to { s ->
                    (it.unit?.convert(
                        it.unit.baseUnit(),
                        NumberParser.parse(s)
                    ) ?: NumberParser.parse(s)) < it.minimumValue
                },
                UiText.Resource(
                    com.dradenia.android.library.core.R.string.value_above_maximum_X,
                    arrayOf(UiText.Arg.Text(it.unit?.let { u ->
                        u.formatValue(it.maximumValue)
                    }?.toString() ?: it.maximumValue.toString()))
                ) to { s ->
                    it.maximumValue < (it.unit?.convert(
                        it.unit.baseUnit(),
                        NumberParser.parse(s)
                    ) ?: NumberParser.parse(s))
                }
            ))
        }
        // store values only when every field passed its checks
        if (canSave.all { it == true }) {
            preferences.forEach {
                // When a unit exists, the converted number is stored as text; otherwise the raw
                // entered text is stored.
                it.setValue.invoke(
                    it.unit?.convert(
                        it.unit.baseUnit(),
                        NumberParser.parse(it.value.value())
                    )?.toString() ?: it.value.value()
                )
                // Runs once per preference, right after that preference's value is set.
                onValueSaved()
            }
        }
    }
}
