package o

import android.content.Context
import androidx.preference.Preference
import com.dradenia.android.library.core.settings.custom.EditTextPreference

/**
 * Text setting stored under [key], edited in the text field of an [EditTextPreference];
 * subclasses set up that field (input mode, limits) in [configure] (or [onPrepare],
 * [setupPreference], as some of them name it).
 */
open class StringSetting(
    titleRes: Int = 0,
    descRes: Int = 0,
    key: String,
    defaultValue: String
) : StoredPreference<String>(titleRes, descRes, key, defaultValue) {

    constructor(key: String, defaultValue: String) : this(0, 0, key, defaultValue)

    companion object {

        /** Flag of this type of setting. */
        const val FLAGS: Int = 2
    }

    override fun convert(newValue: Any): String = newValue.toString()

    /** Same as [resolveValue]. */
    fun readValue(): String = resolveValue()

    /** Parts of the stored value between [separator]s, the blank ones left out. */
    fun splitValue(separator: String): List<String> = resolveValue().split(separator).filter { it.isNotBlank() }

    /** Stored value as a decimal number; the default's number if it is not one (or 0). */
    fun resolveFloat(): Float = resolveValue().trim().toFloatOrNull() ?: defaultValue.trim().toFloatOrNull() ?: 0f

    /** A text entered for this setting is accepted only if this gives true. */
    open fun validate(pref: Preference, newValue: Any): Boolean = true

    override fun onChange(preference: Preference, newValue: Any): Boolean =
        validate(preference, newValue) && super.onChange(preference, newValue)

    /** Set up the text field of this setting's view. */
    open fun configure(pref: EditTextPreference) {
        pref.setInputMode(EditTextPreference.InputMode.TEXT)
    }

    /** Set up the text field of this setting's view, after [configure]. */
    open fun onPrepare(pref: EditTextPreference) {}

    /** Set up the text field of this setting's view, after [onPrepare]. */
    open fun setupPreference(setting: EditTextPreference) {}

    /** Set up the text field of this setting's view, after [setupPreference]. */
    open fun onBind(preference: EditTextPreference) {}

    override fun createView(ctx: Context): Preference = EditTextPreference(ctx).apply {
        configure(this)
        onPrepare(this)
        setupPreference(this)
        onBind(this)
        setTextValue(resolveValue())
    }

    /** Stored value as a text size (a decimal number, see [resolveFloat]). */
    fun textSize(): Float = resolveFloat()
}

/** Text setting, under the name some settings use. */
typealias EditTextSetting = StringSetting

/** Text setting edited in a text field, under the name some settings use. */
typealias EditTextSettingBase = StringSetting

/** Text setting edited in a text field, under the name some settings use. */
typealias EditPreference = StringSetting

/** Text setting edited in a text field, under the name some settings use. */
typealias EditTextPreferenceBase = StringSetting

/** Text setting edited in a text field, under the name some settings use. */
typealias EditTextPrefBase = StringSetting

/** Text setting, under the name the expert settings use. */
typealias ValuePref = StringSetting

/**
 * Text setting edited in a text field, under the name (and parameter names) some settings use.
 */
open class TextInputPreference(
    titleRes: Int,
    summaryRes: Int,
    key: String,
    defValue: String
) : StringSetting(titleRes, summaryRes, key, defValue)
