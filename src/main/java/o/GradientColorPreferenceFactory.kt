package o

import android.graphics.Color
import app.ColorPreference
import com.dradenia.locus.core.R

/**
 * Preference related to gradient color preference.
 */
val gradientColorPref = {

    ColorPreference(
            title = R.string.pref_track_chart_gradient_color,
            summary = R.string._empty,
            key = "KEY_I_TRACK_CHART_GRADIENT_COLOR",
            defValue = Color.argb(255, 60, 130, 130))

}
