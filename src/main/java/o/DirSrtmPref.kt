package o

import com.dradenia.locus.core.R

/**
 * Folder setting: elevation (SRTM) data.
 */
class DirSrtmPref : PrefDirectory(R.string.pref_folder_srtm, R.string.pref_folder_desc, "KEY_S_DEFAULT_FOLDER_SRTM")
