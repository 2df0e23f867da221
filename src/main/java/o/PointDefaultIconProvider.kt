/*
 * Builds the clearable default point icon preference under KEY_S_POINT_DEFAULT_ICON, defaulting to
 * the map_icons_default string resolved when invoke runs.
 */
package o

import com.dradenia.locus.core.R as Res

internal object PointDefaultIconProvider : () -> ClearableTextPreference {

    override fun invoke(): ClearableTextPreference {
        return ClearableTextPreference(
            Res.string.pref_point_default_icon,
            Res.string.pref_point_default_icon_desc,
            "KEY_S_POINT_DEFAULT_ICON",
            ResourceUtils.s(Res.string.map_icons_default)
        )
    }
}
