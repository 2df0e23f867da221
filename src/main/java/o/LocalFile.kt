package o

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/** A file on the device's storage, given by its path; [isTaken] marks a photo just taken by the camera. */
class LocalFile(val path: String) {

    var isTaken: Boolean = false

    fun file(): File = File(path)

    fun path(): String = path

    fun exists(): Boolean = file().exists()

    /** A single file (a folder's size is summed up from its content). */
    val isStored: Boolean
        get() = file().isFile

    val size: Long
        get() = file().length()

    val isDirectory: Boolean
        get() = file().isDirectory

    fun length(): Long = file().length()

    fun name(): String = file().name

    fun displayName(): String = name()

    /** Path under which the file is stored with a task, read back by the constructor. */
    fun persistentPath(): String = path

    fun parent(): LocalFile? = file().parentFile?.let { LocalFile(it.path) }

    /** The existing file (or folder, [directory]) [name] in this folder, `null` if there is none. */
    fun child(name: String, directory: Boolean = false): LocalFile? {
        val child = File(file(), name)
        return if (child.exists() && child.isDirectory == directory) LocalFile(child.path) else null
    }

    fun listFiles(): List<LocalFile> = file().listFiles()?.map { LocalFile(it.path) } ?: emptyList()

    fun openOutput(context: Context, append: Boolean = false): OutputStream? =
        try { FileOutputStream(file(), append) } catch (e: Exception) { null }

    /** Gives the file the name [name] in its folder. */
    fun rename(name: String): Boolean = file().renameTo(File(file().parentFile, name))

    fun delete(): Boolean = file().delete()
}

object LocalFiles {
    fun exists(file: LocalFile): Boolean = file.exists()
}
