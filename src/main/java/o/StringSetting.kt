package o

import android.content.Context
import androidx.preference.Preference
import com.dradenia.android.library.core.settings.custom.EditTextPreference

/**
 * Text setting stored under [key], edited in the text field of an [EditTextPreference];
 * subclasses set up that field (input mode, limits) in [configure].
 */
open class StringSetting(
    titleRes: Int = 0,
    descRes: Int = 0,
    key: String,
    default: String
) : StoredPreference<String>(titleRes, descRes, key, default) {

    constructor(key: String, default: String) : this(0, 0, key, default)

    override fun convert(newValue: Any): String = newValue.toString()

    /** Set up the text field of this setting's view. */
    open fun configure(pref: EditTextPreference) {
        pref.setInputMode(EditTextPreference.InputMode.TEXT)
    }

    override fun createView(ctx: Context): Preference = EditTextPreference(ctx).apply {
        configure(this)
        setTextValue(resolveValue())
    }
}

/** Text setting, under the name some settings use. */
typealias EditTextSetting = StringSetting

/** Text setting edited in a text field, under the name some settings use. */
typealias EditPreference = StringSetting

/** Text setting, under the name the expert settings use. */
typealias ValuePref = StringSetting
