package o

/**
 * Setting of the keys bound to one action of the hardware buttons (see [ActionValues] for the
 * stored text), edited as text.
 */
open class HardwareButtonActionPref(
    titleRes: Int,
    descRes: Int,
    key: String,
    defaultValue: String
) : StringSetting(titleRes, descRes, key, defaultValue)
