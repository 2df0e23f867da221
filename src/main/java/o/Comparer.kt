package o

import android.content.Context
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * Text setting stored under [key]; [valueFlow] emits the value now and after each change.
 */
open class Comparer(key: String, defaultValue: String) : StoredPreference<String>(0, 0, key, defaultValue) {

    private val changes = MutableStateFlow(0)

    override fun onChanged() {
        changes.value = changes.value + 1
    }

    fun valueFlow(): Flow<String> = changes.map { resolveValue() }

    override fun convert(newValue: Any): String = newValue.toString()

    override fun createView(ctx: Context): Preference = EditTextPreference(ctx).apply {
        text = resolveValue()
    }
}
