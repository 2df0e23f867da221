/*
 * Settings entry whose click opens a menu screen through MenuRegistry, marking the request as
 * coming from the settings screen.
 */
package o

import androidx.annotation.StringRes
import androidx.preference.Preference

/**
 * Special implementation of the [ClickPreference] that handle click on the
 * preference.
 */
class DefaultDirectoriesClickPreference(
        @StringRes
        titleRes: Int,
        @StringRes
        summaryRes: Int)
    : ClickPreference(titleRes, summaryRes, "PREF_CLICK_FILE_MANAGER") {

    override fun onClick(
            activity: BaseActivity,
            preference: Preference): Boolean {

        // Uses the same menu id as FileManagerIntroClickPreference but passes no extras, so no
        // intro mode is requested.
        MenuRegistry.open(
                id = 10066L,
                activity = activity,
                source = UiAction.SETTINGS_SCREEN)
        return true
    }
}
