/*
 * Builds the clearable default icon preference for track points under
 * KEY_S_POINT_TRACK_DEFAULT_ICON, defaulting to the map_icons_track_default string resolved at
 * call time.
 */
package o

import com.dradenia.locus.core.R as Res

internal object PointTrackDefaultIconProvider : () -> ClearableTextPreference {

    override fun invoke(): ClearableTextPreference {
        return ClearableTextPreference(
            Res.string.pref_point_track_default_icon,
            Res.string.pref_point_track_default_icon_desc,
            "KEY_S_POINT_TRACK_DEFAULT_ICON",
            ResourceUtils.s(Res.string.map_icons_track_default)
        )
    }
}
