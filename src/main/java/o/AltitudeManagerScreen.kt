package o

import android.app.Activity
import android.content.Intent

/**
 * Opens the altitude manager screen on the tab the user had open last (both altitude manager
 * activities start this way: the stored tab id goes in the "tabId" extra). The screen is named by
 * its class name.
 */
object AltitudeManagerScreen {

    private const val ACTIVITY = "com.dradenia.locus.gui.activities.AltitudeManagerActivity"

    fun show(activity: Activity) {
        val tabId = AppSettings.getLong("KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID", 0L)
        val intent = Intent().setClassName(activity, ACTIVITY)
        intent.putExtra("tabId", tabId)
        activity.startActivity(intent)
    }
}
