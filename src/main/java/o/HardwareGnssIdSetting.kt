package o

import android.content.Context
import androidx.preference.EditTextPreference
import androidx.preference.Preference

/**
 * Setting for ID of the hardware GNSS receiver the corrections are meant for.
 *
 * @param key    key for settings value
 * @param defVal default value if no value is set
 */
internal class HardwareGnssIdSetting(
    key: String, defVal: Long): StoredPreference<Long>(0, 0, key, defVal) {

    override fun convert(newValue: Any): Long = (newValue as? Number)?.toLong() ?: newValue.toString().trim().toLong()

    override fun createView(ctx: Context): Preference = EditTextPreference(ctx).apply {
        text = resolveValue().toString()
    }
}
