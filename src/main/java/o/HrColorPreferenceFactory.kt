package o

import android.graphics.Color
import app.ColorPreference
import com.dradenia.locus.core.R

/**
 * Preference related to Heartrate color preference.
 */
val hrColorPref = {

    ColorPreference(
            title = R.string.pref_track_chart_hr_color,
            summary = R.string._empty,
            key = "KEY_I_TRACK_CHART_HR_COLOR",
            defValue = Color.argb(255, 170, 120, 0))

}
