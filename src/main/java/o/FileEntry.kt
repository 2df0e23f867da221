package o

import java.io.File

/**
 * A file or folder of the device as the map and task code passes it around: its path, name,
 * parent folder and the entries inside it.
 */
class FileEntry(val file: File) {

    constructor(path: String) : this(File(path))

    /** Absolute path of the entry. */
    fun getPath(): String? = file.absolutePath

    /** Same as [getPath], never null. */
    fun path(): String = file.absolutePath

    fun getName(): String = file.name

    /** Folder holding this entry, `null` for a root. */
    fun getParent(): FileEntry? = file.absoluteFile.parentFile?.let { FileEntry(it) }

    /** Entry of the given name inside this folder. */
    fun child(name: String): FileEntry = FileEntry(File(file, name))

    fun exists(): Boolean = file.exists()

    fun isDirectory(): Boolean = file.isDirectory

    override fun equals(other: Any?): Boolean = other is FileEntry && other.file == file

    override fun hashCode(): Int = file.hashCode()

    override fun toString(): String = file.absolutePath
}
