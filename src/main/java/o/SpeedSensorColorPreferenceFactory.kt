package o

import android.graphics.Color
import app.ColorPreference
import com.dradenia.locus.core.R

/**
 * Preference related to speed sensor color preference.
 */
val speedSensorColorPref = {

    ColorPreference(
            title = R.string.pref_track_chart_speed_sensor_color,
            summary = R.string._empty,
            key = "KEY_I_TRACK_CHART_SPEED_SEN_COLOR",
            defValue = Color.argb(255, 255, 0, 150))

}
