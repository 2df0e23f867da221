/*
 * Builds the distance-rings text size setting with an empty summary; its key and default are set
 * in the setting class.
 */
package o

import com.dradenia.locus.core.R

internal object DistanceRingsTextSizePreference : () -> DistanceRingsTextSizeSetting {
    override fun invoke(): DistanceRingsTextSizeSetting {
        return DistanceRingsTextSizeSetting(
            R.string.pref_map_distance_rings_text_size,
            R.string._empty
        )
    }
}
