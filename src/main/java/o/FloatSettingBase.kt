package o

import android.content.Context
import android.text.InputType
import androidx.preference.EditTextPreference
import androidx.preference.Preference

/**
 * Decimal-number setting stored under [key].
 */
open class FloatSettingBase(
    titleRes: Int = 0,
    descRes: Int = 0,
    key: String,
    default: Float
) : StoredPreference<Float>(titleRes, descRes, key, default) {

    constructor(key: String, default: Float) : this(0, 0, key, default)

    /** The current value, boxed: the stored one, or the default while nothing is stored. */
    fun getRawValue(): Any = resolveValue()

    override fun convert(newValue: Any): Float = (newValue as? Number)?.toFloat() ?: newValue.toString().trim().toFloat()

    override fun createView(ctx: Context): Preference = EditTextPreference(ctx).apply {
        text = resolveValue().toString()
        setOnBindEditTextListener {
            it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
    }
}
