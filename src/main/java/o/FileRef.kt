package o

import java.io.File

/**
 * A file or folder of the map items folder (see [MapItemNode]), by its path.
 */
class FileRef(private val file: File) {

    fun getPath(): String = file.absolutePath

    fun getName(): String = file.name

    fun isFolder(): Boolean = file.isDirectory

    /** Files and folders inside this folder, by name; none for a file. */
    fun getChildRefs(): List<FileRef> = file.listFiles()?.sortedBy { it.name }?.map { FileRef(it) } ?: emptyList()

    fun getModified(): Long = file.lastModified()

    fun getSize(): Long = file.length()
}
