package o

/**
 * Switch used for enabling or disabling periodic updates.
 */
class PeriodicUpdatesPreference(title: Int, summary: Int) : SwitchPreference(
        title,
        summary,
        "KEY_B_MISC_PERIODIC_UPDATES2",
        false) {

    /**
     * This method will be called when user do some change
     */
    override fun onChanged() {
        // enable or disable periodic updates
        if (resolveValue()) {
            // Feature state always follows the new switch value, and settings are saved after
            // either branch.
            FeatureManager.enable(PeriodicUpdates)
        } else {
            FeatureManager.disable(PeriodicUpdates)
        }

        // save settings
        SettingsStorage.save()
    }
}
