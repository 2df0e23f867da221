/*
 * Builds the no-GPS distance-rings foreground color setting, with an empty summary and a default
 * taken from Dimensions rather than RenderUtils.
 */
package o

import com.dradenia.locus.core.R

internal object DistanceRingsColorNoGpsFgPreference : () -> DistanceRingsColorNoGpsFgSetting {
    override fun invoke(): DistanceRingsColorNoGpsFgSetting {
        return DistanceRingsColorNoGpsFgSetting(
            R.string.pref_map_distance_rings_color_no_gps_fg,
            R.string._empty,
            def = Dimensions.distanceRingsColorNoGpsFg
        )
    }
}
