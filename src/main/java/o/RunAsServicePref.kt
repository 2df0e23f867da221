package o

/**
 * On/off setting: the app keeps running as a service while its screens are closed.
 */
class RunAsServicePref(
    titleRes: Int,
    descRes: Int,
    key: String,
    default: Boolean
) : BooleanSetting(titleRes, descRes, key, default)
