/*
 * Click preference that opens the same menu id as DefaultDirectoriesClickPreference but passes an
 * extras bundle with pageIntroMode set to 1. Both classes also share one click key.
 */
package o

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.preference.Preference

/**
 * Special implementation of the [ClickPreference] that handle click on the
 * preference.
 */
class FileManagerIntroClickPreference(
        @StringRes
        titleRes: Int,
        @StringRes
        summaryRes: Int)
    : ClickPreference(titleRes, summaryRes, "PREF_CLICK_FILE_MANAGER") {

    override fun onClick(
            activity: BaseActivity,
            preference: Preference): Boolean {

        // This bundle is the only difference from the default-directories click, which calls open
        // without extras.
        val extras = Bundle().apply {
            putInt("pageIntroMode", 1)
        }
        MenuRegistry.open(
                id = 10066L,
                activity = activity,
                source = UiAction.SETTINGS_SCREEN,
                extras = extras)

        return true
    }
}
