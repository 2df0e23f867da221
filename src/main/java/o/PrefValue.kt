package o

/**
 * A stored setting of type [T], read and written by its key.
 */
interface PrefValue<T> {
    fun getValue(): T
    fun setValue(value: T)
}

/** A stored on/off setting under [key]. */
class BooleanPrefValue(private val key: String, private val defValue: Boolean) : PrefValue<Boolean> {
    override fun getValue(): Boolean = AppSettings.getBoolean(key, defValue)

    override fun setValue(value: Boolean) {
        AppSettings.sharedPreferences.edit().putBoolean(key, value).apply()
    }
}
