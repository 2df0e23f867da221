/*
 * Builds the background color setting for the course bearing line, with an empty summary and the
 * shared default color from RenderUtils.
 */
package o

import com.dradenia.locus.core.R

internal object CourseBearingLineColorBgPreference : () -> CourseBearingLineColorBgSetting {
    override fun invoke(): CourseBearingLineColorBgSetting {
        return CourseBearingLineColorBgSetting(
            R.string.pref_map_course_bearing_line_color_bg,
            R.string._empty,
            def = RenderUtils.defaultColor
        )
    }
}
