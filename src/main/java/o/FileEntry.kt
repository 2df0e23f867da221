package o

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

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

    /** The entry is the root of a storage (the primary one or one the app has a folder on). */
    val isStorageRoot: Boolean
        get() {
            val roots = arrayListOf(android.os.Environment.getExternalStorageDirectory().absolutePath)
            AppContext.get().getExternalFilesDirs(null).filterNotNull()
                    .mapTo(roots) { it.absolutePath.substringBefore("/Android/data/") }
            return roots.contains(file.absolutePath.trimEnd('/'))
        }

    /** Kind of storage behind an entry: a plain file, or a document of a document tree. */
    enum class Type { FILE, DOCUMENT }

    /** Entries of this kind always stand for a plain file of the device. */
    fun type(): Type = Type.FILE

    fun name(): String = file.name

    /** Same as [getParent]. */
    fun parent(): FileEntry? = getParent()

    /** Entries inside this folder, empty for a file or a folder that can't be read. */
    fun listFiles(): List<FileEntry> = file.listFiles()?.map { FileEntry(it) } ?: emptyList()

    /** Stream of the file's content, `null` where it isn't a readable file. */
    fun openInputStream(): InputStream? = if (file.isFile && file.canRead()) FileInputStream(file) else null

    /** Same as [openInputStream] (a plain file needs no [context]). */
    fun openStream(context: Context): InputStream? = openInputStream()

    override fun equals(other: Any?): Boolean = other is FileEntry && other.file == file

    override fun hashCode(): Int = file.hashCode()

    override fun toString(): String = file.absolutePath
}
