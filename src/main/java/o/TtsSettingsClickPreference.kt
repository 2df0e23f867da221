/*
 * Clickable setting that opens TtsSettingsActivity from the settings screen.
 */
package o

import android.content.Intent
import androidx.preference.Preference

internal class TtsSettingsClickPreference(
	categoryTitles: Int,
	categorySummary: Int
) : ClickPrefBase(categoryTitles, categorySummary, "PREF_CLICK_TTS_SETTINGS") {

	override fun onPreferenceClick(settingsFragment: SettingsActivity, preference: Preference): Boolean {
		settingsFragment.startActivity(Intent(settingsFragment, TtsSettingsActivity::class.java))
		// Returning true marks the click as handled.
		return true
	}
}
