package o

import com.dradenia.locus.core.R

/**
 * Preference related to number of online maps displayed in quick switch preference.
 */
val quickMapSwitchSetting = {

    QuickMapSwitchPreference(
            title = R.string.pref_quick_map_switch_num_of_online_maps,
            summary = R.string.pref_quick_map_switch_num_of_online_maps_desc,
            value = Dimensions.QuickMapSwitchOnlineMaps.toString(),
            key = QuickMapSwitchPreference.KEY_ONLINE_MAPS)

}
