/*
 * Builds an on-off preference, enabled by default, stored under key
 * KEY_B_GUIDE_ENABLE_GPS_AT_START.
 */
package o

import app.BooleanPreference
import com.dradenia.locus.core.R

val gpsAtStartPref = {

    BooleanPreference(
            title = R.string.pref_guide_enable_gps_at_start,
            summary = R.string.pref_guide_enable_gps_at_start_desc,
            key = "KEY_B_GUIDE_ENABLE_GPS_AT_START",
            defValue = true)

}
