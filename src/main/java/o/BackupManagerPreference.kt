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
        MenuRegistry.open(10_031, activity, source = UiAction.SETTINGS_SCREEN)

        // consume event
        return true
    }
}
