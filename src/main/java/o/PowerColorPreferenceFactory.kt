package o

import android.graphics.Color
import app.ColorPreference
import com.dradenia.locus.core.R

/**
 * Preference related to power color preference.
 */
val powerColorPref = {

    ColorPreference(
            title = R.string.pref_track_chart_power_color,
            summary = R.string._empty,
            key = "KEY_I_TRACK_CHART_POWER_COLOR",
            defValue = Color.argb(255, 255, 100, 150))

}
