package o

import java.io.File

/**
 * Reading, copying and deleting of [FileEntry] items (files and folders of the device).
 */
object FileAccess {

    /** True if the entry exists and the app may read it. */
    fun canRead(entry: FileEntry): Boolean = entry.exists() && entry.file.canRead()

    /** Delete the entry (a folder with all it holds); true if it no longer exists. */
    fun delete(entry: FileEntry): Boolean = FileUtils.delete(entry.file)

    /**
     * True if the entry must be copied to a plain folder before a file API can read it: only a
     * document of a document tree does.
     */
    fun requiresCopy(entry: FileEntry): Boolean = entry.type() == FileEntry.Type.DOCUMENT

    /**
     * Copy [source] into the folder [target]: a folder's content goes straight into [target], a
     * file goes in under its own name.
     */
    fun copy(source: FileEntry, target: FileEntry): Boolean {
        val src = source.file
        if (!src.exists()) {
            return false
        }
        return try {
            if (src.isDirectory) {
                src.copyRecursively(target.file, overwrite = true)
            } else {
                src.copyTo(File(target.file, src.name), overwrite = true).exists()
            }
        } catch (e: Exception) {
            false
        }
    }

    /** [file] when it can be read, `null` otherwise. */
    fun open(file: File): File? = file.takeIf { it.isFile && it.canRead() }
}
