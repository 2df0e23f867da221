/*
 * Boolean setting that hides the top main menu panel; it defaults to shown.
 */
package o

import androidx.preference.Preference

/**
 * Setting for hiding the top main menu panel.
 */
internal class PanelVisibilityPreferenceTop(
	categoryTitles: Int,
	categorySummary: Int
) : BooleanPrefBase(categoryTitles, categorySummary, "KEY_B_MENU_TOP_PANEL_HIDE", false) {

	/**
	 * Panel settings are synced only when the base class accepts the change; a rejected change
	 * returns false and leaves them untouched.
	 */
	override fun onChange(preference: Preference, newValue: Any): Boolean {
		if (super.onChange(preference, newValue)) {
			PrefsRegistry.updatePanelPrefs(preference)
			return true
		}
		return false
	}

	override fun onClick() {
		MainActivityProvider.getMainActivity().panelHelper?.reloadPanels()
	}
}
