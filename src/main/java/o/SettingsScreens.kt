package o

import android.app.Activity

/**
 * Opens the app's settings screens by their number (80: GPS and sensors).
 */
object SettingsScreens {

    /**
     * Shows the settings screen [screenId] from [activity] (the page of the settings tree,
     * o/SettingsScreen.kt).
     */
    @JvmStatic
    fun showMessage(activity: Activity, screenId: Int) {
        common.SettingsScreen.show(activity, screenId)
    }
}
