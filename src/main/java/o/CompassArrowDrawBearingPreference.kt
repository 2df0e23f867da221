/*
 * Builds the compass-arrow bearing boolean setting under a fixed key, taking its default from the
 * shared Dimensions value.
 */
package o

import com.dradenia.locus.core.R

internal object CompassArrowDrawBearingPreference : () -> BooleanSetting {
    override fun invoke(): BooleanSetting = BooleanSetting(
        R.string.pref_map_compass_arrow_draw_bearing,
        R.string.pref_map_compass_arrow_draw_bearing_desc,
        "KEY_B_MAP_COMPASS_ARROW_DRAW_BEARING",
        Dimensions.compassArrowDrawBearing
    )
}
