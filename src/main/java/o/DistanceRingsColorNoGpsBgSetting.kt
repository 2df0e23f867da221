/*
 * Integer setting for the no-GPS distance-rings background color under a fixed key; each change
 * refreshes map styles.
 */
package o

import androidx.annotation.StringRes

class DistanceRingsColorNoGpsBgSetting(
    @StringRes title: Int,
    @StringRes summary: Int,
    def: Int
) : IntSetting(
    title = title,
    summary = summary,
    key = "KEY_I_DISTANCE_RINGS_COLOR_NO_GPS_BG",
    def = def
) {
    override fun onChanged() {
        MapStyles.refresh()
    }
}
