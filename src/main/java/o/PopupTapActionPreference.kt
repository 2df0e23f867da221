/*
 * List setting KEY_S_MAP_POINT_TAP_ACTION, default "0", choosing what a tap on a map point opens:
 * "0" a popup, "1" a screen, paired by index with entries.
 */
package o

import com.dradenia.locus.core.R

class PopupTapActionPreference(keyId: Int,
                               descriptionId: Int) : ListPreferenceBase(keyId, descriptionId, "KEY_S_MAP_POINT_TAP_ACTION", "0") {

    override fun entries() = arrayOf<CharSequence?>(ResourceUtils.getString(R.string.pref_map_item_tap_action_popup), ResourceUtils.getString(R.string.pref_map_item_tap_action_screen))

    override fun entryValues() = arrayOf<CharSequence?>("0", "1")
}
