/*
 * Clickable settings row that opens the altitude manager screen from the hosting activity.
 */
package o

import androidx.preference.Preference
import com.dradenia.locus.gui.activities.AltitudeManagerActivity

/**
 * Preference item used for launching the altitude manager.
 */
class AltitudeManagerPreference(
        title: Int,
        summary: Int
) : ClickPreference(title, summary, "PREF_CLICK_ALTITUDE_MANAGER") {

    override fun onPreferenceClick(activity: BaseActivity, preference: Preference): Boolean {
        AltitudeManagerActivity.start(activity)
        // Returning true marks the click as handled.
        return true
    }
}
