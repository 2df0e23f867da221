package o

import android.content.Context
import android.text.InputType
import androidx.preference.EditTextPreference
import androidx.preference.Preference

/**
 * Long number setting stored under [key] (times in millis and similar values).
 */
open class LongPreference(
    title: Int = 0,
    summary: Int = 0,
    key: String,
    defaultValue: Long
) : StoredPreference<Long>(title, summary, key, defaultValue) {

    constructor(key: String, defaultValue: Long) : this(0, 0, key, defaultValue)

    override fun convert(newValue: Any): Long = (newValue as? Number)?.toLong() ?: newValue.toString().trim().toLong()

    override fun createView(ctx: Context): Preference = EditTextPreference(ctx).apply {
        text = resolveValue().toString()
        setOnBindEditTextListener { it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED }
    }

    companion object {

        /** Flag of this type of setting. */
        const val TYPE_FLAG: Int = 1 shl 2

        /** Request code of the check for store updates. */
        const val REQUEST_CODE_UPDATES: Int = 2105
    }
}
