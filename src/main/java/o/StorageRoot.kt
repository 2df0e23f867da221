package o

import java.io.File

/**
 * Root folder of the application's data: the app's own folder on the external storage, or its
 * internal files folder when there is none.
 */
object StorageRoot {

    /** [dir] can hold the app's root folder: a folder (or one that can be made) that can be written to. */
    fun isValid(dir: File): Boolean {
        var f: File? = dir
        while (f != null && !f.exists()) {
            f = f.parentFile
        }
        return f != null && f.isDirectory && f.canWrite()
    }

    /** The storage of [path] has [sizeMb] MB free ([exact]: no reserve is kept). */
    fun hasFreeSpace(path: String, sizeMb: Long, exact: Boolean): Boolean {
        var f: File? = File(path)
        while (f != null && !f.exists()) {
            f = f.parentFile
        }
        val free = (f ?: return false).usableSpace / 1024 / 1024
        return free >= sizeMb + if (exact) 0 else 10
    }

    val root: File
        get() {
            val ctx = AppContext.get()
            return ctx.getExternalFilesDir(null) ?: ctx.filesDir
        }
}
