/*
 * Creates a new FileManagerIntroClickPreference on each call, titled with the file-manager string
 * and reusing the default-directories description as its summary.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provide new instance of the [FileManagerIntroClickPreference].
 */
internal object FileManagerIntroClickFactory : () -> FileManagerIntroClickPreference {
    override fun invoke(): FileManagerIntroClickPreference {
        return FileManagerIntroClickPreference(
            titleRes = R.string.file_manager,
            summaryRes = R.string.pref_misc_default_directories_desc)
    }
}
