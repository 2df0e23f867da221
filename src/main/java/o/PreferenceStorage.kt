package o

/**
 * Where settings keep their stored values: the application's settings ([AppSettings]). A setting
 * that stores its value in its own form (encoded text, bytes) reads and writes it here.
 */
open class PreferenceStorage {

    /** Value stored under [key] in the type of [def], or [def] if nothing is stored. */
    open fun <T> get(key: String, def: T): T = when (def) {
        is ByteArray -> {
            @Suppress("UNCHECKED_CAST")
            (if (AppSettings.hasKey(key)) AppSettings.getBytes(key) else def) as T
        }
        else -> AppSettings.get(key, def)
    }

    /** Store [value] under [key]. */
    open fun put(key: String, value: Any?) {
        AppSettings.put(key, value)
    }

    companion object {

        private val default = PreferenceStorage()

        /** The storage of the application's settings. */
        @JvmStatic
        fun defaultStorage(): PreferenceStorage = default
    }
}
