/*
 * Builds the distance-rings foreground color setting with an empty summary, defaulting to the
 * color held in Dimensions.
 */
package o

import com.dradenia.locus.core.R

internal object DistanceRingsColorFgPreference : () -> DistanceRingsColorFgSetting {
    override fun invoke(): DistanceRingsColorFgSetting {
        return DistanceRingsColorFgSetting(
            R.string.pref_map_distance_rings_color_fg,
            R.string._empty,
            def = Dimensions.distanceRingsColorFg
        )
    }
}
