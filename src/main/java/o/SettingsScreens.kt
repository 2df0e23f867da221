package o

import android.app.Activity
import app.Logger4

/**
 * Opens the app's settings screens by their number (80: GPS and sensors).
 */
object SettingsScreens {

    /**
     * Shows the settings screen [screenId] from [activity]. The settings tree and its screen
     * (o/SettingsScreen.kt) are not in the build, so the request is only logged.
     */
    @JvmStatic
    fun showMessage(activity: Activity, screenId: Int) {
        Logger4.w("SettingsScreens", "showMessage($activity, $screenId), no settings screen in the build")
    }
}
