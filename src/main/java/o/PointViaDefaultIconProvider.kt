package o

import com.dradenia.locus.core.R

/**
 * Provider for default icon for points that are part of route as via points.
 */
private object PointViaDefaultIconProvider: () -> ClearableTextPreference {

    /**
     * Default icon name is read from a string resource each time the provider is invoked.
     */
    override fun invoke() = ClearableTextPreference(
            titleId = R.string.pref_point_via_default_icon,
            summaryId = R.string.pref_point_via_default_icon_desc,
            key = "KEY_S_POINT_VIA_DEFAULT_ICON",
            defaultValue = ResourceReader.getString(R.string.map_icons_via_default))
}
