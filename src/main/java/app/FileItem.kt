package app

import o.ListItem
import java.io.File

/**
 * A file or folder of the device's storage, as the file lists show it.
 */
class FileItem(val file: File) {

    fun key(): String = file.absolutePath

    fun path(): String = file.absolutePath

    fun name(): String = file.name

    fun getName(): String = name()

    fun isDirectory(): Boolean = file.isDirectory

    fun exists(): Boolean = file.exists()

    /** Size in bytes (0 for a folder). */
    fun size(): Long = file.length()

    /** Time of the last change, in ms. */
    fun date(): Long = file.lastModified()

    /** A file that can't be changed (written or deleted). */
    fun isProtected(): Boolean = !file.canWrite()

    /** A row of a list for this file, the file as its data. */
    fun toListItem(): ListItem = ListItem(0L) {
        title = if (isDirectory()) name() + "/" else name()
        data = this@FileItem
        payload = this@FileItem
        isLocked = isProtected()
    }

    override fun toString(): String = path()

    companion object {
        /** The file at [path]; null for a blank path. */
        @JvmStatic
        fun fromPath(path: String?): FileItem? =
            if (path.isNullOrBlank()) null else FileItem(File(path))
    }
}

/** A path on the device's storage. */
class StoragePath(val path: String)

/** Makes [FileItem]s. */
object FileItems {
    fun from(file: File): FileItem = FileItem(file)

    fun from(path: StoragePath): FileItem = FileItem(File(path.path))
}
