package o

/**
 * Setting for name of the selected caster on client side of module.
 *
 * @param key    key for settings value
 * @param defVal default value if no value is set
 */
internal class SelectedCasterNameSetting(
    key: String, defVal: String): Comparer(key, defVal)
