/*
 * Builds the backup manager settings row with its title and description strings; invoking the
 * object calls create.
 */
package o

import com.dradenia.locus.core.R

internal object BackupManagerPreferenceFactory : () -> BackupManagerPreference {

    override fun invoke() = create()

    fun create() = BackupManagerPreference(
            title = R.string.backup_manager,
            summary = R.string.backup_manager_desc
    )
}
