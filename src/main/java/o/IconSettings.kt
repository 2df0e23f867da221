package o

import com.dradenia.locus.settings.dialogs.PrefMapIconPack

/** Icon packs chosen for the map's markers: the location cursor and the navigation cursor. */
object IconSettings {

    /** Pack and size of the location (map cursor) icons. */
    fun getLocationStyle(): PrefMapIconPack = PrefsRegistry.mapCursorIcon

    /** Pack and size of the navigation icons. */
    fun getNavigationStyle(): PrefMapIconPack = PrefsRegistry.mapNavigationIcon
}
