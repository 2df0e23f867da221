package o

import android.content.Context
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup

/**
 * Views of the preferences ([PreferenceBase]) on a settings screen.
 */
object PreferenceFactory {

    /**
     * A text field showing [value], typed as [inputType], added to [parent]; [listener] hears of
     * the changes.
     */
    @JvmStatic
    fun create(
        ctx: Context,
        parent: PreferenceGroup,
        title: CharSequence,
        summary: CharSequence,
        key: String,
        value: String,
        inputType: Int,
        listener: Preference.OnPreferenceChangeListener
    ): Preference {
        val pref = EditTextPreference(ctx)
        pref.key = key
        pref.isPersistent = false
        pref.title = title
        pref.summary = summary
        pref.text = value
        pref.setOnBindEditTextListener { it.inputType = inputType }
        pref.onPreferenceChangeListener = listener
        parent.addPreference(pref)
        return pref
    }
}
