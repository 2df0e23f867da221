package o

import android.os.Environment
import java.io.File

/**
 * Roots of the device's storage: the primary (shared) storage, a removable card as the secondary
 * one, and the application's own folders on both (the folders of its data, see [MapPrefs]).
 */
object StorageRoots {

    /** Root of the primary shared storage. */
    fun getPrimaryRoot(): File = Environment.getExternalStorageDirectory()

    /** Root of the secondary storage (a removable card), `null` when there is none. */
    fun getSecondaryRoot(): File? = getAppSecondaryDir()?.let { rootOf(it) }

    /** Folder of the application's data on the primary storage. */
    fun getAppDir(): File = MapPrefs.rootDir()

    /** Folder of the application's data on the secondary storage, `null` when there is none. */
    fun getAppSecondaryDir(): File? = AppContext.get().getExternalFilesDirs(null).getOrNull(1)

    /**
     * Roots of the storage: the primary one when [withPrimary], the secondary one when there is
     * one, and the application's own folders when [withAppDirs].
     */
    fun getRoots(withPrimary: Boolean, withAppDirs: Boolean): List<File> {
        val roots = ArrayList<File>()
        if (withPrimary) {
            roots.add(getPrimaryRoot())
        }
        getSecondaryRoot()?.let { roots.add(it) }
        if (withAppDirs) {
            roots.add(getAppDir())
            getAppSecondaryDir()?.let { roots.add(it) }
        }
        return roots
    }

    // the application's folder is "<root>/Android/data/<package>/files"
    private fun rootOf(appDir: File): File {
        val path = appDir.absolutePath
        val index = path.indexOf("/Android/data/")
        return if (index > 0) File(path.substring(0, index)) else appDir
    }
}

/** State of the application's storage (see [StorageState]). */
object StorageManager {

    fun getState(): StorageState = StorageState
}

/**
 * State of the application's storage. The application keeps its data in its own folders (see
 * [MapPrefs.rootDir]) from the start, so nothing is left in older folders of the storage roots:
 * the data of both roots counts as moved and the migration as done.
 */
object StorageState {

    /** The shared storage is mounted read-only. */
    val isReadOnly: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED_READ_ONLY

    /** Data can be written to the storage. */
    fun isWritable(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    fun isPrimaryMoved(): Boolean = true

    fun isSecondaryMoved(): Boolean = true

    fun isMigrationDone(): Boolean = true
}
