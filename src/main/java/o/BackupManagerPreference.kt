package o

import androidx.preference.Preference

/**
 * Preference item used for launching the backup manager.
 */
class BackupManagerPreference(title: Int, summary: Int) :
        ClickPreference(title, summary, "PREF_CLICK_BACKUP_MANAGER") {

    /**
     * Launches screen 10_031 tagged with the settings source; returning true consumes the click.
     */
    override fun onPreferenceClick(activity: BaseActivity, preference: Preference): Boolean {

        // open Backup manager
        ScreenLauncher.open(10_031, activity, source = ScreenSource.SETTINGS_SCREEN)

        // consume event
        return true
    }
}
