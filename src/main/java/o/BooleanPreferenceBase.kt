package o

import android.content.Context
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

/**
 * On/off setting stored under [key].
 */
open class BooleanPreferenceBase(
    titleRes: Int = 0,
    descRes: Int = 0,
    key: String,
    defaultValue: Boolean
) : StoredPreference<Boolean>(titleRes, descRes, key, defaultValue) {

    constructor(key: String, defaultValue: Boolean) : this(0, 0, key, defaultValue)

    override fun convert(newValue: Any): Boolean = newValue as? Boolean ?: newValue.toString().toBoolean()

    override fun createView(ctx: Context): Preference = SwitchPreferenceCompat(ctx).apply {
        isChecked = resolveValue()
    }
}

/** The value of the on/off setting now (stored, or the default while nothing is stored). */
fun BooleanPreferenceBase.currentValue(): Boolean = resolveValue()
