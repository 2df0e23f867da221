/*
 * Creates the time-rings background color preference, with RenderUtils.defaultColor as its
 * default.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider of [TimeRingsColorBgPreference] preference.
 */
internal object TimeRingsColorBgProvider: () -> TimeRingsColorBgPreference {

    override fun invoke() = TimeRingsColorBgPreference(
            R.string.pref_map_time_rings_color_bg,
            R.string._empty,
            RenderUtils.defaultColor)
}
