/*
 * Builds the distance-rings background color setting with an empty summary and RenderUtils' shared
 * default color.
 */
package o

import com.dradenia.locus.core.R

internal object DistanceRingsColorBgPreference : () -> DistanceRingsColorBgSetting {
    override fun invoke(): DistanceRingsColorBgSetting {
        return DistanceRingsColorBgSetting(
            R.string.pref_map_distance_rings_color_bg,
            R.string._empty,
            def = RenderUtils.defaultColor
        )
    }
}
