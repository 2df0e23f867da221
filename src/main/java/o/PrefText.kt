package o

/** Text setting, under the name the preference registry uses. */
typealias PrefText = StringSetting

/** Click item that resets the assisted GPS data, under the name the preference registry uses. */
typealias ResetAgpsDataPref = GpsAgpsPreference

/** List setting of the format of latitude and longitude, under the name the preference registry uses. */
typealias UnitsCooLatLonPref = CoordinateStylePreference
