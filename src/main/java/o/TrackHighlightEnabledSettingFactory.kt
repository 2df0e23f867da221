/*
 * Builds the boolean setting for enabling track highlighting, using its default from Dimensions.
 */
package o

import com.dradenia.locus.core.R

internal object TrackHighlightEnabledSettingFactory : Function0<BooleanSetting> {

    override operator fun invoke(): BooleanSetting {
        return BooleanSetting(R.string.pref_map_items_track_highlight_enabled, R.string.pref_map_items_track_highlight_enabled_desc,
                "KEY_B_MAP_ITEMS_TRACK_HIGHLIGHT_ENABLED", Dimensions.DEFAULT_TRACK_HIGHLIGHT_ENABLED)
    }
}
