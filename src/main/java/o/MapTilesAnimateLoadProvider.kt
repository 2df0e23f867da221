package o

import com.dradenia.locus.core.R

/**
 * Provider for whether tiles from online should be displayed one by one or all together.
 */
internal object MapTilesAnimateLoadProvider: () -> BooleanPreferenceBase {

    /**
     * Key and default both come from resources; this flag chooses between loading tiles one by one
     * or together.
     */
    override fun invoke() = BooleanPreferenceBase(
            titleRes = R.string.pref_map_tiles_animate_load,
            descRes = R.string.pref_map_tiles_animate_load_desc,
            key = ResourceReader.getString(R.string.KEY_B_MAP_TILES_ANIMATE_LOAD),
            defaultValue = ResourceReader.getBoolean(R.bool.DEFAULT_MAP_TILES_ANIMATE_LOAD))
}
