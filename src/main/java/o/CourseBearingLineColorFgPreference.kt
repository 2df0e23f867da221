/*
 * Builds the foreground color setting for the course bearing line, with an empty summary and an
 * opaque default of Color.rgb(250, 50, 50).
 */
package o

import android.graphics.Color
import com.dradenia.locus.core.R

internal object CourseBearingLineColorFgPreference : () -> CourseBearingLineColorFgSetting {
    override fun invoke(): CourseBearingLineColorFgSetting {
        return CourseBearingLineColorFgSetting(
            R.string.pref_map_course_bearing_line_color_fg,
            R.string._empty,
            def = Color.rgb(250, 50, 50)
        )
    }
}
