package o

import com.dradenia.locus.core.R

/**
 * Folder setting: files to import.
 */
class DirImportPref : PrefDirectory(R.string.pref_folder_import, R.string.pref_folder_desc, "KEY_S_DEFAULT_FOLDER_IMPORT")
