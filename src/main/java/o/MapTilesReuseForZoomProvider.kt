package o

import com.dradenia.locus.core.R

/**
 * Provider for configuration of whether tiles should reuse for zooming.
 */
internal object MapTilesReuseForZoomProvider: () -> BooleanPreferenceBase {

    /**
     * Only key and default are given; title and summary stay at the base class defaults.
     */
    override fun invoke() = BooleanPreferenceBase(
            key = ResourceReader.getString(R.string.KEY_B_MAP_TILES_REUSE_FOR_ZOOM),
            defaultValue = ResourceReader.getBoolean(R.bool.DEFAULT_MAP_TILES_REUSE_FOR_ZOOM))
}
