/*
 * Chooses what tapping a map track opens, a popup or a screen, stored as "0" or "1" with the popup
 * as default.
 */
package o

import com.dradenia.locus.core.R

class MapTracksTapActionPreference(
        titleId: Int,
        descId: Int
) : ListSettingBase(
        titleId,
        descId,
        "KEY_S_MAP_TRACKS_TAP_ACTION",
        "0"
) {

    override fun entries(): Array<CharSequence> = arrayOf(
            ResourceUtils.getString(R.string.pref_map_item_tap_action_popup),
            ResourceUtils.getString(R.string.pref_map_item_tap_action_screen)
    )

    override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
}
