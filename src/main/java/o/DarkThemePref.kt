/*
 * Offers three dark-theme choices, stored as "1", "2" or "-1", with "1" as the default.
 */
package o

import com.dradenia.android.library.core.R

class DarkThemePref(
    title: Int,
    desc: Int,
    key: String
) : ListPreference(
    title,
    desc,
    key,
    "1"
) {

    override fun entries(): Array<CharSequence> {
        return arrayOf(
            AppSettings.getString(R.string.pref_dark_theme_no),
            AppSettings.getString(R.string.pref_dark_theme_yes),
            AppSettings.getString(R.string.pref_dark_theme_system)
        )
    }

    override fun entryValues(): Array<CharSequence> {
        // Matches entries() by index: "1" is no, "2" is yes, "-1" follows the system.
        return arrayOf("1", "2", "-1")
    }

    override fun onClick() {
        // Settings are committed before the notification so listeners read the saved value.
        AppSettings.commit()
        ThemeNotifier.instance.notifyChanged(true)
    }

}
