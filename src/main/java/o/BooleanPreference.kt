package o

/**
 * On/off setting stored under [key], made with its title, summary and default value given by
 * name (as the setting factories do).
 */
open class BooleanPreference(
    title: Int,
    summary: Int,
    key: String,
    defValue: Boolean
) : BooleanSetting(title, summary, key, defValue)
