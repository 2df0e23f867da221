package o

/**
 * Setting for auto-start flag.
 *
 * @param key    key for settings value
 */
internal class AutoStartSetting(
    key: String): BoolSetting(key, false)
