/*
 * Builds the heading line background color preference with the _empty string as summary and
 * RenderUtils.HEADING_LINE_COLOR_BG as default.
 */
package o

import com.dradenia.locus.core.R as Res

internal object HeadingLineColorBgProvider : () -> HeadingLineColorBgPreference {

    override fun invoke(): HeadingLineColorBgPreference {
        return HeadingLineColorBgPreference(
            Res.string.pref_map_heading_line_color_bg,
            Res.string._empty,
            RenderUtils.HEADING_LINE_COLOR_BG
        )
    }
}
