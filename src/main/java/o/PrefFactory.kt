package o

import android.content.Context
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup

/**
 * Creates the preferences of the settings screens.
 */
object PrefFactory {

    /**
     * Text field preference added to [group]: [value] is its text, typed with [inputType], and
     * [listener] gets each change.
     */
    fun createEditTextPreference(
        context: Context,
        group: PreferenceGroup,
        title: CharSequence,
        summary: CharSequence,
        key: String,
        value: String,
        inputType: Int,
        listener: Preference.OnPreferenceChangeListener?
    ): EditTextPreference {
        val pref = EditTextPreference(context)
        pref.key = key
        pref.isPersistent = false
        pref.title = title
        pref.summary = summary
        pref.dialogTitle = title
        pref.text = value
        pref.setOnBindEditTextListener { it.inputType = inputType }
        pref.onPreferenceChangeListener = listener
        group.addPreference(pref)
        return pref
    }
}
