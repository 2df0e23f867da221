/*
 * Builds the heading line foreground color preference with the _empty summary and an opaque
 * default of red 236, green 144, blue 0.
 */
package o

import android.graphics.Color
import com.dradenia.locus.core.R as Res

internal object HeadingLineColorFgProvider : () -> HeadingLineColorFgPreference {

    override fun invoke(): HeadingLineColorFgPreference {
        return HeadingLineColorFgPreference(
            Res.string.pref_map_heading_line_color_fg,
            Res.string._empty,
            Color.rgb(236, 144, 0)
        )
    }
}
