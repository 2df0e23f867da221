/*
 * Course bearing line foreground color as an integer setting; each change refreshes map styles.
 * Its key orders words unlike the background key.
 */
package o

import androidx.annotation.StringRes

class CourseBearingLineColorFgSetting(
    @StringRes title: Int,
    @StringRes summary: Int,
    def: Int
): IntSetting(
    title = title,
    summary = summary,
    key = "KEY_I_MAP_LINE_COURSE_BEARING_COLOR_FG",
    def = def
) {
    override fun onChanged() {
        MapStyles.refresh()
    }
}
