package o

import androidx.preference.PreferenceScreen

/**
 * Screen that shows pages of settings (the settings screen, common.SettingsScreen).
 */
abstract class BaseActivity2 : HostActivity() {

    companion object {

        /**
         * Sets the summary of [screen] to the titles of its entries, comma separated; returns it.
         */
        @JvmStatic
        fun preparePreferenceScreen(screen: PreferenceScreen): PreferenceScreen {
            val titles = (0 until screen.preferenceCount).map { screen.getPreference(it).title ?: "" }
            screen.summary = titles.joinToString(", ")
            return screen
        }
    }
}
