package o

import android.content.Context
import androidx.preference.EditTextPreference
import androidx.preference.Preference

/**
 * Setting of a folder of the application: its path relative to the root folder, ending with "/"
 * (see [FolderPaths]), stored under [key].
 */
open class PrefDirectory(
    titleRes: Int,
    descRes: Int,
    key: String
) : StoredPreference<String>(titleRes, descRes, key, FolderPaths.defaultOf(key)) {

    /** Stored path, ending with "/" unless it is empty. */
    override fun resolveValue(): String {
        val value = super.resolveValue()
        return if (value.isEmpty() || value.endsWith("/")) value else "$value/"
    }

    override fun convert(newValue: Any): String = newValue.toString().trim()

    override fun createView(ctx: Context): Preference = EditTextPreference(ctx).apply {
        text = resolveValue()
        summary = resolveValue()
    }
}
