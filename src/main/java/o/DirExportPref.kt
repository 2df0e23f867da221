package o

import com.dradenia.locus.core.R

/**
 * Folder setting: exported files.
 */
class DirExportPref : PrefDirectory(R.string.pref_folder_export, R.string.pref_folder_desc, "KEY_S_DEFAULT_FOLDER_EXPORT_2")
