package o

/**
 * Colour setting (ARGB) stored under [key], under the name and parameter names some callers use.
 */
open class ColorPreference(
    title: Int,
    summary: Int,
    key: String,
    defValue: Int
) : ColorSetting(title, summary, key, defValue)
