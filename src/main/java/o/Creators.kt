package o

/**
 * Storage of the values of preferences ([PreferenceBase]): each value under its key, in the
 * application's settings ([AppSettings]).
 */
open class Creators {

    /** Value stored under [key], or [defValue] if none is. */
    open fun <T> resolve(key: String, defValue: T): T = AppSettings.get(key, defValue)

    /** The same as [resolve]. */
    fun <T> getValue(key: String, defValue: T): T = resolve(key, defValue)

    /** Store [value] under [key]. */
    open fun add(key: String, value: Any?) {
        AppSettings.put(key, value)
    }

    /** The same as [add]. */
    fun putValue(key: String, value: Any?) = add(key, value)

    companion object {

        /** The application's settings. */
        @JvmField
        val InternalStorage = Creators()

        /** Storage the preferences use unless told otherwise: the application's settings. */
        @JvmStatic
        fun defaultInstance(): Creators = InternalStorage
    }
}
