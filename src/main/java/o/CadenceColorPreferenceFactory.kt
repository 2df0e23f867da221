package o

import android.graphics.Color
import app.ColorPreference
import com.dradenia.locus.core.R

/**
 * Preference related to cadence color preference.
 */
val cadenceColorPref = {

    ColorPreference(
            title = R.string.pref_track_chart_cadence_color,
            summary = R.string._empty,
            key = "KEY_I_TRACK_CHART_CADENCE_COLOR",
            defValue = Color.argb(255, 0, 170, 0))

}
