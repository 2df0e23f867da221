/*
 * Creates the line-to-GPS color preference with a fixed default of Color.rgb(0, 150, 150), which
 * is fully opaque.
 */
package o

import android.graphics.Color
import com.dradenia.locus.core.R

internal object LineToGpsColorProvider: () -> LineToGpsColorPreference {

    override fun invoke() = LineToGpsColorPreference(
            R.string.pref_map_line_to_gps_color_fg,
            R.string._empty,
            Color.rgb(0, 150, 150))
}
