/*
 * Chooses where a new point is placed by default, GPS position or map screen center, stored as "0"
 * or "1" with GPS as default.
 */
package o

import com.dradenia.locus.core.R

class PointDefaultLocationPreference(
        titleId: Int,
        descId: Int
) : ListSettingBase(
        titleId,
        descId,
        "KEY_L_POINT_DEFAULT_LOCATION",
        "0"
) {

    override fun entries(): Array<CharSequence> = arrayOf(
            ResourceUtils.getString(R.string.pref_point_default_location_gps),
            ResourceUtils.getString(R.string.pref_point_default_location_map_screen_center)
    )

    override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
}
