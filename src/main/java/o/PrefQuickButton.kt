package o

/**
 * Text setting: the action of a quick button of the geocache point screen, stored as its number
 * ("0" for none).
 */
class PrefQuickButton(
    titleRes: Int,
    descRes: Int,
    key: String,
    defaultValue: String
) : StringSetting(titleRes, descRes, key, defaultValue)
