package o

/**
 * The value of a stored setting, read and written ([StoredPreference]).
 */
class SettingValue<T : Any>(private val preference: StoredPreference<T>) {

    /** Value stored now. */
    val value: T
        get() = preference.getValue()

    /** Stores [newValue]. */
    fun set(newValue: T) = preference.set(newValue)
}
