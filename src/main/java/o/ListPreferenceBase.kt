package o

import android.content.Context
import androidx.preference.ListPreference
import androidx.preference.Preference

/**
 * Setting chosen from a list: the value stored under [key] is one of [entryValues], shown as the
 * entry at the same index of [entries].
 */
abstract class ListPreferenceBase(
    titleRes: Int,
    descRes: Int,
    key: String,
    defaultValue: String
) : StoredPreference<String>(titleRes, descRes, key, defaultValue) {

    /** Texts shown for the choices. */
    abstract fun entries(): Array<out CharSequence?>

    /** Values stored for the choices, in the order of [entries]. */
    abstract fun entryValues(): Array<out CharSequence?>

    /** Stored value as a number (0 if it is not one). */
    fun valueAsInt(): Int = resolveValue().trim().toIntOrNull() ?: 0

    /** Text of the chosen entry, or the stored value if it is not among [entryValues]. */
    fun entryText(): CharSequence? {
        val index = entryValues().indexOfFirst { it.toString() == resolveValue() }
        return if (index >= 0) entries().getOrNull(index) else resolveValue()
    }

    override fun convert(newValue: Any): String = newValue.toString()

    override fun createView(ctx: Context): Preference = ListPreference(ctx).apply {
        entries = this@ListPreferenceBase.entries().map { it ?: "" }.toTypedArray()
        entryValues = this@ListPreferenceBase.entryValues().map { it ?: "" }.toTypedArray()
        value = resolveValue()
    }

    /** The value as a number, as [valueAsInt]. */
    fun getIntValue(): Int = valueAsInt()
}
