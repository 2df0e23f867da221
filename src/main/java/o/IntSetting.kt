package o

import android.content.Context
import android.text.InputType
import androidx.preference.EditTextPreference
import androidx.preference.Preference

/**
 * Whole-number setting stored under [key].
 */
open class IntSetting(
    title: Int = 0,
    summary: Int = 0,
    key: String,
    def: Int
) : StoredPreference<Int>(title, summary, key, def) {

    constructor(key: String, def: Int) : this(0, 0, key, def)

    /** The level of features this setting belongs to (paid ones need a purchase). */
    fun getLevel(): FeatureManager.Level = FeatureManager.getLevel()

    /** Current value. */
    fun numberValue(): Int = get()

    override fun convert(newValue: Any): Int = (newValue as? Number)?.toInt() ?: newValue.toString().trim().toInt()

    override fun createView(ctx: Context): Preference = EditTextPreference(ctx).apply {
        text = resolveValue().toString()
        setOnBindEditTextListener { it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED }
    }
}
