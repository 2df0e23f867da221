package o

import com.dradenia.locus.core.R

/**
 * Folder setting: vector maps.
 */
class DirMapsVectorPref : PrefDirectory(R.string.pref_folder_maps_vector, R.string.pref_folder_desc, "KEY_S_DEFAULT_FOLDER_MAPS_VECTOR")
