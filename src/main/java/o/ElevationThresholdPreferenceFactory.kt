package o

import app.BooleanPreference
import com.dradenia.locus.core.R

/**
 * Preference related to elevation threshold.
 */
val elevationThresholdPref = {

    BooleanPreference(
            title = R.string.pref_track_customize_altitude_threshold,
            summary = R.string.pref_track_customize_altitude_threshold_desc,
            key = "KEY_B_TRACK_CUSTOMIZE_ELEVATION_THRESHOLD",
            defValue = false)

}
