/*
 * Builds the map accuracy circle color as an integer setting, taking its default color from
 * Dimensions.
 */
package o

import com.dradenia.locus.core.R

internal object MapAccuracyCircleColorPreference : () -> IntSetting {
    override fun invoke() = IntSetting(
        R.string.pref_map_accuracy_circle_color,
        R.string.pref_map_accuracy_circle_color_desc,
        "KEY_I_MAP_ACCURACY_CIRCLE_COLOR",
        def = Dimensions.accuracyCircleColor
    )
}
