package o

/**
 * Text setting: the geocaching name of the owner of the app, stored under [key] (empty until set).
 */
class GcOwnerNamePref(
    titleRes: Int,
    descRes: Int,
    key: String
) : StringSetting(titleRes, descRes, key, "")
