package o

import java.io.File

/** Storage of the application's data files. */
object AppStorage {

    @JvmStatic
    fun current(): AppStorage = this

    /** Root folder of the application's data (the one of [o.AppInfo.getRootDir]). */
    fun rootDir(): File? = o.AppInfo.getRootDir()

    /** Same as [current]. */
    fun get(): AppStorage = this

    /** Root folder of the application's data, the folders of the maps are in (see [MapPrefs]). */
    fun getRootDir(): File = MapPrefs.rootDir()

    /** Key/value store of the application's data (its settings). */
    fun getStore(): AppSettings = AppSettings
}
