package o

import androidx.appcompat.app.AppCompatDelegate
import com.dradenia.android.library.core.R

/**
 * Applies the dark theme setting (key KEY_DARK_THEME) once it changed: the stored choice is an
 * AppCompat night mode ("1" no, "2" yes, "-1" as the system).
 */
class ThemeNotifier private constructor() {

    /** Night mode of the stored choice; the light theme while nothing valid is stored. */
    fun nightMode(): Int {
        return when (AppSettings.getString(AppSettings.getString(R.string.KEY_DARK_THEME))?.trim()?.toIntOrNull()) {
            AppCompatDelegate.MODE_NIGHT_YES -> AppCompatDelegate.MODE_NIGHT_YES
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            else -> AppCompatDelegate.MODE_NIGHT_NO
        }
    }

    /**
     * The setting changed.
     *
     * @param applyNow true to apply the night mode at once (AppCompat recreates the started
     * activities whose mode changes); false leaves it to the next call
     */
    fun notifyChanged(applyNow: Boolean) {
        if (applyNow) {
            AppCompatDelegate.setDefaultNightMode(nightMode())
        }
    }

    companion object {

        /** The one notifier of the app. */
        val instance: ThemeNotifier = ThemeNotifier()
    }
}
