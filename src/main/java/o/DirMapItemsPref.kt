package o

import com.dradenia.locus.core.R

/**
 * Folder setting: map items.
 */
class DirMapItemsPref : PrefDirectory(R.string.pref_folder_map_items, R.string.pref_folder_desc, "KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2")
