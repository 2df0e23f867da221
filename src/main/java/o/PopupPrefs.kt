package o

import com.dradenia.locus.core.R

/**
 * Settings of the popups of items on the map.
 */
object PopupPrefs {

    // extra information (distance from the location, time of the point) at the bottom of a popup
    private val extraInfo by lazy {
        BooleanSetting(R.string.pref_map_popup_extra_info, 0, "KEY_B_MAP_POPUP_EXTRA_INFO", true)
    }

    /** The popups show their extra information (distance from the location, time). */
    fun extraInfo(): BooleanSetting = extraInfo

    /** The popups show their extra information (see [extraInfo]). */
    fun isExtraInfoVisible(): Boolean = extraInfo.currentValue()
}
