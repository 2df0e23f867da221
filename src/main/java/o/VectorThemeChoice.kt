package o

/**
 * Choice of a vector map theme as the theme manager makes it: [setTheme] keeps the theme's source
 * in the setting of the maps it is for (PrefsRegistry.vectorThemeV3 for version 3 maps,
 * vectorThemeV4 for version 4 maps), where the maps read it.
 */
object VectorThemeChoice {

    fun setTheme(pref: MapPrefs.ThemePref, dataSource: String) {
        pref.setThemePath(dataSource)
    }
}
