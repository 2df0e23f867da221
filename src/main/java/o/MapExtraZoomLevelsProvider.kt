/*
 * Builds the boolean setting for extra map zoom levels, off by default. Invoke makes the object
 * usable as a factory function, with each call returning a new setting.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider for setting of extra map zoom levels.
 * @see com.dradenia.locus.core.R.string.pref_map_extra_zoom_levels
 */
object MapExtraZoomLevelsProvider : Function0<BooleanSetting> {
    override fun invoke() = create()

    fun create(): BooleanSetting {
        return BooleanSetting(
            titleRes = R.string.pref_map_extra_zoom_levels,
            descRes = R.string.pref_map_extra_zoom_levels_desc,
            key = "KEY_B_MAP_EXTRA_ZOOM_LEVELS",
            default = false
        )
    }
}
