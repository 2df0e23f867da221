package o

import android.graphics.Color
import app.ColorPreference
import com.dradenia.locus.core.R

/**
 * Preference related to altitude color preference.
 */
val altitudeColorPref = {

    ColorPreference(
            title = R.string.pref_track_chart_altitude_color,
            summary = R.string._empty,
            key = "KEY_I_TRACK_CHART_ALTITUDE_COLOR",
            defValue = Color.argb(255, 50, 50, 255))

}
