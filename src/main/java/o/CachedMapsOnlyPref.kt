package o

/**
 * On/off setting: online maps show only tiles already stored on the device, none are downloaded.
 */
class CachedMapsOnlyPref(
    titleRes: Int,
    descRes: Int
) : BooleanSetting(titleRes, descRes, "KEY_B_CACHED_MAPS_ONLY", false)
