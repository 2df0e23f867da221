/*
 * Creates the background color preference for the line to the GPS position, with
 * RenderUtils.defaultColor as its default.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider of [LineToGpsColorBgPreference] preference.
 */
internal object LineToGpsColorBgProvider: () -> LineToGpsColorBgPreference {

    override fun invoke() = LineToGpsColorBgPreference(
            R.string.pref_map_line_to_gps_color_bg,
            R.string._empty,
            RenderUtils.defaultColor)
}
