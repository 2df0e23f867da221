/*
 * Builds the core preference entries from their stored keys and default resources. Each key is
 * read from AppSettings as soon as the object is first touched. Each preference instance is built
 * lazily on first access and then reused.
 */
package o

import com.dradenia.android.library.core.R

object CorePreferences {

    val darkThemeKey: String = AppSettings.getString(R.string.KEY_DARK_THEME)
    /**
     * Built only once on first access; its default value "1" is fixed in DarkThemePref, not read
     * from resources.
     */
    val darkThemePref: ListPref by lazy {
        DarkThemePref(
            R.string.pref_dark_theme,
            R.string.pref_dark_theme_desc,
            darkThemeKey
        )
    }

    val disableScreenLockKey: String = AppSettings.getString(R.string.KEY_S_DISABLE_SCREEN_LOCK)
    /**
     * The default comes from a boolean resource.
     */
    val disableScreenLockPref: BasePref by lazy {
        DisableScreenLockPref(
            R.string.pref_disable_screen_lock,
            R.string.pref_disable_screen_lock_desc,
            disableScreenLockKey,
            AppSettings.getBoolean(R.bool.DEFAULT_DISABLE_SCREEN_LOCK)
        )
    }

    val debugLogsKey: String = AppSettings.getString(R.string.KEY_DEBUG_LOGS_TO_FILE)
    val debugLogsPref: BasePref by lazy {
        DebugLogsPref(
            R.string.pref_debug_logs_to_file,
            R.string.pref_debug_logs_to_file_desc,
            debugLogsKey,
            AppSettings.getBoolean(R.bool.DEFAULT_DEBUG_LOGS_TO_FILE)
        )
    }
}
