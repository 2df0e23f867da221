package o

import com.dradenia.locus.core.R

/**
 * Folder setting: online maps and their tiles.
 */
class DirMapsOnlinePref : PrefDirectory(R.string.pref_folder_maps_online, R.string.pref_folder_desc, "KEY_S_DEFAULT_FOLDER_MAPS_ONLINE_2")
