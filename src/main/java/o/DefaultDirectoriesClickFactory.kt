/*
 * Builds a new DefaultDirectoriesClickPreference on every call, pairing the default-directories
 * title with its description string; the click key and handler come from that class.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provide new instance of the [DefaultDirectoriesClickPreference].
 */
internal object DefaultDirectoriesClickFactory : () -> DefaultDirectoriesClickPreference {
    override fun invoke(): DefaultDirectoriesClickPreference {
        return DefaultDirectoriesClickPreference(
            titleRes = R.string.pref_misc_default_directories,
            summaryRes = R.string.pref_misc_default_directories_desc)
    }
}
