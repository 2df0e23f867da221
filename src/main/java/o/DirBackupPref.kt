package o

import com.dradenia.locus.core.R

/**
 * Folder setting: backups of the app.
 */
class DirBackupPref : PrefDirectory(R.string.pref_folder_backup, R.string.pref_folder_desc, "KEY_S_DEFAULT_FOLDER_BACKUP")
