package app

/**
 * Keys of the application's preferences.
 */
object PreferenceKeys {

    /** Key of the preference with the theme of the application. */
    const val KEY_S_APP_THEME = "KEY_S_APP_THEME"

    /**
     * `true` if the key names the preference with the application theme.
     */
    @JvmStatic
    fun isThemeKey(key: String?): Boolean = key == KEY_S_APP_THEME
}
