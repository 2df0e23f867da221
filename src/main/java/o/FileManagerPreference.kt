package o

import android.os.Bundle
import androidx.preference.Preference

/**
 * Preference item used for opening the file manager.
 */
class FileManagerPreference(title: Int, summary: Int) : ClickPreference(
        title,
        summary,
        "PREF_CLICK_FILE_MANAGER") {

    override fun onPreferenceClick(activity: BaseActivity, preference: Preference): Boolean {
        // open File Manager
        val extras = Bundle()
        // The extras carry intro mode 2 and must be filled before screen 10_066 is launched below.
        BundleUtils.put(extras, "pageIntroMode", 2)
        MenuRegistry.open(10_066, activity, source = UiAction.SETTINGS_SCREEN, extras = extras)

        // consume event
        return true
    }
}
