package o

import app.BooleanPreference
import com.dradenia.locus.core.R

/**
 * Preference related to whether to record data from external sensors.
 */
val sensorsRecordDataPref = {

    BooleanPreference(
            title = R.string.pref_sensors_record_data,
            summary = R.string.pref_sensors_record_data_desc,
            key = "KEY_B_SENSORS_RECORD_DATA",
            defValue = false)

}
