package o

/**
 * On/off setting: the orientation sensor is read in its compatibility mode.
 */
class SensorOrientationCompatModePref(
    titleRes: Int,
    descRes: Int
) : BooleanSetting(titleRes, descRes, "KEY_B_SENSOR_ORIENTATION_COMPAT_MODE", false)
