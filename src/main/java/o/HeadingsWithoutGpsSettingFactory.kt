/*
 * Builds the boolean setting for showing item headings without GPS, using its default from
 * Dimensions.
 */
package o

import com.dradenia.locus.core.R

internal object HeadingsWithoutGpsSettingFactory : Function0<BooleanSetting> {

    override operator fun invoke(): BooleanSetting {
        return BooleanSetting(R.string.pref_map_items_headings_without_gps,
                R.string.pref_map_items_headings_without_gps_desc,
                "KEY_B_MAP_ITEMS_HEADINGS_WITHOUT_GPS",
                Dimensions.DEFAULT_HEADINGS_WITHOUT_GPS)
    }
}
