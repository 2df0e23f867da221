/*
 * Builds the file manager settings row with the app data transfer title and description; invoking
 * the object calls create.
 */
package o

import com.dradenia.locus.core.R

internal object FileManagerPreferenceFactory : () -> FileManagerPreference {

    override fun invoke() = create()

    fun create() = FileManagerPreference(
            title = R.string.file_manager_app_data_transfer,
            summary = R.string.file_manager_app_data_transfer_desc_pref
    )
}
