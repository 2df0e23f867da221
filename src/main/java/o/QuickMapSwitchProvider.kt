/*
 * Builds the offline-map count preference for the quick switch, relying on the default
 * KEY_OFFLINE_MAPS key and a Dimensions default turned into text.
 */
package o

import com.dradenia.locus.core.R as Res

internal object QuickMapSwitchProvider : () -> QuickMapSwitchPreference {

    override fun invoke(): QuickMapSwitchPreference {
        return QuickMapSwitchPreference(
            Res.string.pref_quick_map_switch_num_of_offline_maps,
            Res.string.pref_quick_map_switch_num_of_offline_maps_desc,
            Dimensions.QUICK_MAP_SWITCH_NUM_OF_OFFLINE_MAPS.toString()
        )
    }
}
