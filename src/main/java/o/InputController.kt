package o

import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView

/**
 * The text field of an input dialog: its first value, input type and hint. With an autocomplete
 * key, the values entered before under that key are offered while typing, and the value in the
 * field is added to them when the dialog closes ([release]).
 */
class InputController(
    val editText: AutoCompleteTextView,
    preValue: String?,
    inputType: Int,
    hint: String?,
    private val autocompleteKey: String?,
    singleLine: Boolean
) {

    init {
        editText.inputType = if (inputType == -1) InputType.TYPE_CLASS_TEXT else inputType
        editText.isSingleLine = singleLine
        if (!hint.isNullOrEmpty()) {
            editText.hint = hint
        }
        editText.setText(preValue ?: "")
        if (!autocompleteKey.isNullOrEmpty()) {
            editText.setAdapter(ArrayAdapter(editText.context,
                android.R.layout.simple_dropdown_item_1line, storedValues().toList()))
            editText.threshold = 1
        }
    }

    private fun prefKey(): String = "KEY_SS_AUTOCOMPLETE_$autocompleteKey"

    private fun storedValues(): Set<String> =
        PreferencesHelper.getPreferences(editText.context).getStringSet(prefKey(), emptySet()) ?: emptySet()

    /** Keeps the value in the field for the autocompletion of its key. */
    fun release() {
        if (autocompleteKey.isNullOrEmpty()) {
            return
        }
        val value = editText.text.toString().trim()
        if (value.isNotEmpty()) {
            PreferencesHelper.getPreferences(editText.context).edit()
                .putStringSet(prefKey(), storedValues() + value)
                .apply()
        }
    }
}
