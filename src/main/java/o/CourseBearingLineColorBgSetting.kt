/*
 * Integer color setting under a fixed key for the course bearing line background; each change
 * refreshes map styles.
 */
package o

import androidx.annotation.StringRes

class CourseBearingLineColorBgSetting(
    @StringRes title: Int,
    @StringRes summary: Int,
    def: Int
): IntSetting(
    title = title,
    summary = summary,
    key = "KEY_I_MAP_COURSE_BEARING_LINE_COLOR_BG",
    def = def
) {
    override fun onChanged() {
        MapStyles.refresh()
    }
}
