package o

/**
 * On/off setting: locations from the Google location services instead of the device's GNSS only.
 */
class GpsUseGoogleServicesPref(
    titleRes: Int,
    descRes: Int,
    key: String,
    default: Boolean
) : BooleanSetting(titleRes, descRes, key, default)
