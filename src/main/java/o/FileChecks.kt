package o

import java.io.File

/**
 * Checks on files the app is about to use.
 */
object FileChecks {

    /**
     * Prepares [file] for writing: its parent folder is created when missing.
     *
     * @return `true` if the parent folder exists afterwards
     */
    @JvmStatic
    fun write(file: File): Boolean {
        val parent = file.absoluteFile.parentFile ?: return true
        return parent.isDirectory || parent.mkdirs()
    }

    /**
     * @return `true` if [entry] is given and exists on the device
     */
    @JvmStatic
    fun isValid(entry: FileEntry?): Boolean = entry != null && entry.exists()

    /** @return `true` if [path] names an existing folder */
    @JvmStatic
    fun isValidDir(path: String?): Boolean = !path.isNullOrBlank() && File(path).isDirectory
}
