/*
 * List setting KEY_S_MENU_HIDE_ORIENTATION, default "0", where "0" is both, "1" landscape and "2"
 * portrait, paired by index with entries. A change reloads the main activity's panels, and it does
 * nothing if that activity has no panel helper.
 */
package o

import com.dradenia.locus.core.R

class MenuHideOrientationPreference(keyId: Int, descriptionId: Int) : ListPreferenceBase(keyId, descriptionId, "KEY_S_MENU_HIDE_ORIENTATION", "0") {
    /**
     * Enabled only while PrefsRegistry reports at least one hidden panel.
     */
    override fun isEnabled() = PrefsRegistry.isAnyPanelHidden()
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    override fun entries() = arrayOf<CharSequence?>(
            ResourceUtils.getString(R.string.both),
            ResourceUtils.getString(R.string.pref_map_screen_lock_orientation_landscape),
            ResourceUtils.getString(R.string.pref_map_screen_lock_orientation_portrait))

    override fun entryValues() = arrayOf<CharSequence?>("0", "1", "2")

    override fun onPrefChanged() {
        // update information about panel
        MainActivityProvider.getMainActivity().panelHelper?.reloadPanels()
    }
}
