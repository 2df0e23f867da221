package o

/**
 * On/off setting: the way the map holds its centre on the current position.
 */
class MapHoldCenterMethodPref(
    titleRes: Int,
    descRes: Int,
    key: String,
    default: Boolean
) : BooleanSetting(titleRes, descRes, key, default)
