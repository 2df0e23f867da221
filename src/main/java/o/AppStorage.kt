package o

import java.io.File

/** Storage of the application's data files. */
object AppStorage {

    @JvmStatic
    fun current(): AppStorage = this

    /** Root folder of the application's data, or null when no storage is mounted. */
    fun rootDir(): File? = AppContext.get().getExternalFilesDir(null)
}
