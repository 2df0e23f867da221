package o

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * A folder of the app's storage where downloaded files are written (see [AppHolder.storage]), or
 * the folder the downloaded maps are kept in, given by its path.
 */
class StorageFolder(private val dir: File) {

    constructor(path: String) : this(File(path))

    fun getPath(): String = dir.absolutePath

    fun isAvailable(): Boolean = dir.isDirectory

    /** True if files can be written into the folder (it is made when missing). */
    val isWritable: Boolean
        get() = (dir.isDirectory || dir.mkdirs()) && dir.canWrite()

    /** Path of the folder. */
    fun path(): String? = dir.absolutePath

    /** The file [name] in the folder. */
    fun file(name: String): StorageFile? = StorageFile(File(dir, name))

    /** A file of the storage. */
    class StorageFile(val file: File) {

        /** Stream that writes the file anew. */
        fun open(context: Context): OutputStream {
            file.parentFile?.mkdirs()
            return FileOutputStream(file)
        }

        /** Size of the file in bytes, 0 when it does not exist. */
        fun size(): Long = if (file.exists()) file.length() else 0L
    }

    companion object {
        /** The folder at [path]; made when [create] and missing. Null for an empty path. */
        @JvmStatic
        fun find(path: String?, create: Boolean): StorageFolder? {
            if (path.isNullOrEmpty()) return null
            val dir = File(path)
            if (create && !dir.exists()) dir.mkdirs()
            return StorageFolder(dir.absoluteFile)
        }
    }
}
