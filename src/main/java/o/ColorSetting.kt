package o

/**
 * Colour setting (ARGB) stored under [key].
 */
open class ColorSetting(
    titleRes: Int,
    descRes: Int,
    key: String,
    defValue: Int
) : IntSetting(titleRes, descRes, key, defValue)
