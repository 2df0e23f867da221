/*
 * Builds the no-GPS distance-rings background color setting, with an empty summary and
 * RenderUtils' shared default color.
 */
package o

import com.dradenia.locus.core.R

internal object DistanceRingsColorNoGpsBgPreference : () -> DistanceRingsColorNoGpsBgSetting {
    override fun invoke(): DistanceRingsColorNoGpsBgSetting {
        return DistanceRingsColorNoGpsBgSetting(
            R.string.pref_map_distance_rings_color_no_gps_bg,
            R.string._empty,
            def = RenderUtils.defaultColor
        )
    }
}
