package o

import com.dradenia.locus.core.R

/**
 * Factory for the dynamic elevation text size option in map settings.
 */
internal object DynamicElevationTextSizeOptionFactory : Function0<DynamicElevationTextSizeOption> {

    /**
     * Builds a new option on every call; nothing is cached here.
     */
    override operator fun invoke() = DynamicElevationTextSizeOption(R.string.pref_map_dynamic_elevation_text_size,
            R.string._empty)
}
