package app

import o.AppSettings
import o.ContextHolder

/**
 * Where the settings find the app's parts: the store of the settings' values and the activity that
 * hosts the screen shown now.
 */
object ServiceLocator {

    /** Store of the settings' values. */
    @JvmStatic
    fun valueStore(): ValueStore = ValueStore

    /** The activity shown now, null while none is. */
    @JvmStatic
    fun host(): Any? = ContextHolder.currentActivity()

    /** The settings' values, each under its key. */
    object ValueStore {

        /** Value stored under [key]; empty text while nothing is stored. */
        fun lookupValue(key: String): Any = AppSettings.getString(key, "")
    }
}
