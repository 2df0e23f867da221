/*
 * Boolean setting, on by default, where every change refreshes the map fragment obtained from
 * AppContext.
 */
package o

import androidx.annotation.StringRes

class MapClipByCoverageSetting(
    @StringRes title: Int,
    @StringRes summary: Int
) : BooleanSetting(
    title,
    summary,
    "KEY_B_MAP_CLIP_BY_COVERAGE",
    true
) {
    override fun onChanged() {
        AppContext.mapFragment().refresh()
    }
}
