package app

/**
 * Values of settings kept in memory after the first read.
 */
object SettingsCache {

    private val values = HashMap<String, Any?>()

    @JvmStatic
    @Synchronized
    fun get(key: String): Any? = values[key]

    @JvmStatic
    @Synchronized
    fun put(key: String, value: Any?) {
        values[key] = value
    }

    @JvmStatic
    @Synchronized
    fun clear() {
        values.clear()
    }
}
