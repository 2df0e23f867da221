package o

import com.dradenia.locus.core.R

/**
 * Folder setting: personal (offline raster) maps.
 */
class DirMapsPersonalPref : PrefDirectory(R.string.pref_folder_maps_personal, R.string.pref_folder_desc, "KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2")
