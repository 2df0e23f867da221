/*
 * Creates the time-rings foreground color preference with a red default, Color.rgb(255, 0, 0),
 * which is fully opaque because rgb sets full alpha.
 */
package o

import android.graphics.Color
import com.dradenia.locus.core.R

/**
 * Provider of [TimeRingsColorFgPreference] preference.
 */
internal object TimeRingsColorFgProvider: () -> TimeRingsColorFgPreference {

    override fun invoke() = TimeRingsColorFgPreference(
            R.string.pref_map_time_rings_color_fg,
            R.string._empty,
            Color.rgb(255, 0, 0))
}
