package o

/**
 * Loaded data kept in memory by key, each entry for the hours given when it was put.
 */
object MemoryCache {

    private class Entry(val value: Any, val validUntil: Long)

    private val entries = HashMap<String, Entry>()

    /** Keeps [value] under [key] for [hours] hours, replacing what was there. */
    @JvmStatic
    @Synchronized
    fun put(key: String, value: Any, hours: Int) {
        entries[key] = Entry(value, AppContext.now() + hours * 3_600_000L)
    }

    /** Value under [key], or null when there is none or it expired. */
    @JvmStatic
    @Synchronized
    fun get(key: String): Any? {
        val entry = entries[key] ?: return null
        if (entry.validUntil < AppContext.now()) {
            entries.remove(key)
            return null
        }
        return entry.value
    }

    /** Drops the value under [key]. */
    @JvmStatic
    @Synchronized
    fun remove(key: String) {
        entries.remove(key)
    }
}
