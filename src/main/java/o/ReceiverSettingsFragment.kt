package o

import android.content.Intent
import android.provider.Settings
import common.SettingsLauncher

/**
 * Settings of the GNSS receiver, opened from the GNSS manager screen ([ContentFragment]): the
 * settings screen's page of GPS and sensors.
 */
object ReceiverSettingsFragment {

    fun show(activity: MainActivity) {
        SettingsLauncher.openSettings(activity, 80)
    }
}

/**
 * Opens the system's location settings from [activity].
 */
fun openSystemSettings(activity: MainActivity) {
    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
}
