package o

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Work with files and their names and paths.
 */
object FileUtils {

    /** Shared instance (for callers that reach the helper through an instance). */
    @JvmField
    val instance: FileUtils = this

    // NAMES

    /** Extension of the file name or path [path] (without the dot), empty if it has none. */
    @JvmStatic
    fun extension(path: String?): String {
        val name = getFileName(path)
        val index = name.lastIndexOf('.')
        return if (index < 0) "" else name.substring(index + 1)
    }

    @JvmStatic
    fun getExtension(path: String?): String = extension(path)

    @JvmStatic
    fun getFileExtension(path: String?): String = extension(path)

    /** Name of the file at [path] (the part after the last separator). */
    @JvmStatic
    fun getFileName(path: String?): String {
        if (path == null) {
            return ""
        }
        return path.substring(path.lastIndexOf('/') + 1)
    }

    @JvmStatic
    fun getName(path: String?): String = getFileName(path)

    @JvmStatic
    fun getDisplayName(path: String?): String = getFileName(path)

    /** Name of the file at [path] without its extension. */
    @JvmStatic
    fun baseName(path: String?): String {
        val name = getFileName(path)
        val index = name.lastIndexOf('.')
        return if (index < 0) name else name.substring(0, index)
    }

    /** Path of the directory holding [path], null if it has none. */
    @JvmStatic
    fun getParentPath(path: String?): String? {
        if (path == null) {
            return null
        }
        val index = path.lastIndexOf('/')
        return if (index < 0) null else path.substring(0, index)
    }

    /**
     * [name] with the characters not allowed in file names replaced by '_'; with [strict] also
     * white space and anything else than letters, digits, '.', '-' and '_'.
     */
    @JvmStatic
    @JvmOverloads
    fun toSafeName(name: String?, strict: Boolean = false): String {
        if (name == null) {
            return ""
        }
        val regex = if (strict) Regex("[^\\p{L}\\p{N}._-]") else Regex("[\\\\/:*?\"<>|\\x00-\\x1F]")
        return name.replace(regex, "_")
    }

    /** [path] with '\' separators turned to '/' and no repeated or trailing separator. */
    @JvmStatic
    fun normalizePath(path: String): String {
        var result = path.replace('\\', '/').replace(Regex("/+"), "/")
        if (result.length > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    /** File [names] inside [dir], one level below the other. */
    @JvmStatic
    fun child(dir: File, vararg names: String): File {
        var file = dir
        for (name in names) {
            file = File(file, name)
        }
        return file
    }

    @JvmStatic
    fun getFile(dir: File, vararg names: String): File = child(dir, *names)

    /** Hash (SHA-1, in hex) of [text], for ids made from it. */
    @JvmStatic
    fun hash(text: String): String = DigestUtils.digest("SHA-1", text.toByteArray())

    /** Same as [hash]: a key of the text (a file's path) usable in a file name. */
    @JvmStatic
    fun hashOf(text: String): String = hash(text)

    // STATE

    /** True if [file] exists. */
    @JvmStatic
    fun exists(file: File?): Boolean = file != null && file.exists()

    @JvmStatic
    fun pathExists(path: String?): Boolean = path != null && File(path).exists()

    /** True if a file is already stored at [path]. */
    @JvmStatic
    fun isCached(path: String?): Boolean = pathExists(path)

    /** True if [file] exists and is a file. */
    @JvmStatic
    fun isFile(file: File?): Boolean = file != null && file.isFile

    @JvmStatic
    fun isValid(file: File?): Boolean = isFile(file)

    @JvmStatic
    fun isValidFile(file: File?): Boolean = isFile(file)

    /**
     * True when [file] is a file whose MD5 digest matches the one stored beside it in
     * "<name>.md5"; without such a file, when [file] is a file that is not empty.
     */
    fun validateMD5(file: File?): Boolean {
        if (file == null || !file.isFile || file.length() == 0L) {
            return false
        }
        val md5File = File(file.path + ".md5")
        if (!md5File.isFile) {
            return true
        }
        val expected = md5File.readText().trim().substringBefore(' ')
        return md5(file).equals(expected, ignoreCase = true)
    }

    /** True if [file] exists and is a directory. */
    @JvmStatic
    fun isDirectory(file: File?): Boolean = file != null && file.isDirectory

    @JvmStatic
    fun isValidDirectory(file: File?): Boolean = isDirectory(file)

    /** Size of [file] in bytes; of a directory, the size of all files in it. */
    @JvmStatic
    fun getSize(file: File): Long {
        if (file.isDirectory) {
            return file.listFiles()?.sumOf { getSize(it) } ?: 0L
        }
        return file.length()
    }

    @JvmStatic
    fun computeSize(file: File): Long = getSize(file)

    @JvmStatic
    fun computeFolderSize(file: File): Long = getSize(file)

    // LISTS

    /** Files in [dir] accepted by [filter] (all files without it). */
    @JvmStatic
    @JvmOverloads
    fun listFiles(dir: File, filter: ((File) -> Boolean)? = null): Array<File> {
        val files = dir.listFiles() ?: return arrayOf()
        return if (filter == null) files else files.filter(filter).toTypedArray()
    }

    /** Files in [dir] with names ending with [suffix] (in any case). */
    @JvmStatic
    fun listFiles(dir: File, suffix: String): Array<File> =
        listFiles(dir) { it.name.endsWith(suffix, true) }

    // CREATE AND DELETE

    /** The device's shared storage (where the app's private folders on it lie) can be written. */
    @JvmStatic
    fun isWritable(): Boolean =
        android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED

    /** [path] lies in one of the app's private folders on the device's storages. */
    @JvmStatic
    fun isExternal(path: String): Boolean = AppContext.get().getExternalFilesDirs(null)
        .any { it != null && File(path).absolutePath.startsWith(it.absolutePath) }

    /** Create the directory [dir] and its parents; true if it exists then. */
    @JvmStatic
    fun createDirectory(dir: File): Boolean = dir.isDirectory || dir.mkdirs()

    /** Create the parent directories of [file]; true if they exist then. */
    @JvmStatic
    fun createDirs(file: File): Boolean {
        val parent = file.parentFile ?: return true
        return createDirectory(parent)
    }

    @JvmStatic
    fun prepareFile(file: File): Boolean = createDirs(file)

    /** Create [file] (and its parent directories) if it does not exist; true if it exists then. */
    @JvmStatic
    fun ensureExists(file: File): Boolean {
        createDirs(file)
        return file.exists() || file.createNewFile()
    }

    /** Delete [file]; a directory with all its content. True if it is gone. */
    /** The file [name] in [folder]. */
    @JvmStatic
    fun resolve(folder: File, name: String): File = File(folder, name)

    @JvmStatic
    fun delete(file: File?): Boolean {
        if (file == null || !file.exists()) {
            return true
        }
        if (file.isDirectory) {
            file.deleteRecursively()
        } else {
            file.delete()
        }
        return !file.exists()
    }

    @JvmStatic
    fun deleteFile(file: File?): Boolean = delete(file)

    @JvmStatic
    fun deleteDirectory(file: File?): Boolean = delete(file)

    /** Delete [file]; a directory is emptied and kept unless [deleteSelf]. */
    @JvmStatic
    fun deleteFile(file: File, deleteSelf: Boolean): Boolean =
        if (!deleteSelf && file.isDirectory) clearDirectory(file) else delete(file)

    /** Delete the content of the directory [dir] and keep the directory. */
    @JvmStatic
    fun clearDirectory(dir: File): Boolean {
        var result = true
        for (file in dir.listFiles() ?: arrayOf()) {
            result = delete(file) && result
        }
        return result
    }

    /** Empties [dir] (nothing without a folder); with [deleteSelf] [dir] itself goes too. */
    fun clearDirectory(dir: File?, deleteSelf: Boolean): Boolean {
        if (dir == null) return false
        val result = clearDirectory(dir)
        return if (deleteSelf) delete(dir) && result else result
    }

    // READ AND WRITE

    /** Content of [file], null if it can't be read. */
    @JvmStatic
    fun readBytes(file: File): ByteArray? {
        if (!file.isFile) {
            return null
        }
        return file.readBytes()
    }

    /** Content of [file]; throws if it can't be read. */
    @JvmStatic
    fun readFileBytes(file: File): ByteArray = file.readBytes()

    @JvmStatic
    fun readFile(file: File): ByteArray? = readBytes(file)

    /** Write [data] to [file] (after its content if [append]); true if written. */
    @JvmStatic
    @JvmOverloads
    fun writeBytes(data: ByteArray, file: File, append: Boolean = false): Boolean {
        createDirs(file)
        FileOutputStream(file, append).use { it.write(data) }
        return true
    }

    @JvmStatic
    fun save(data: ByteArray, file: File): Boolean = writeBytes(data, file, false)

    /** Write all of [input] to [file]; true if written. */
    @JvmStatic
    fun save(input: InputStream, file: File): Boolean = copy(input, file)

    /** Write all of [input] to [file]; true if written. */
    @JvmStatic
    fun copy(input: InputStream, file: File): Boolean {
        createDirs(file)
        FileOutputStream(file).use { input.copyTo(it) }
        return true
    }

    @JvmStatic
    fun writeToFile(input: InputStream, file: File): Boolean = copy(input, file)

    /** Text content of [file] (UTF-8), null if it can't be read. */
    @JvmStatic
    fun read(file: File): String? {
        if (!file.isFile) {
            return null
        }
        return file.readText()
    }

    /** Type of the file [file] by its extension (in lower case). */
    @JvmStatic
    fun getType(file: File?): String = extension(file?.name).lowercase()

    /** Name of [file] in lower case, to sort files by. */
    @JvmStatic
    fun sortKey(file: File): String = file.name.lowercase()

    /** Name of [file] without its extension. */
    @JvmStatic
    fun titleFromName(file: File): String = baseName(file.name)

    /** Title of a file named [name]: its name without the extension. */
    fun titleFromName(name: String): String = baseName(name)

    /** True if [file] exists and may be read. */
    @JvmStatic
    fun isAccessible(file: File?): Boolean = file != null && file.exists() && file.canRead()

    /** Absolute path of [file], empty if there is no file. */
    @JvmStatic
    fun toPath(file: File?): String = file?.absolutePath ?: ""

    /** Path of the directory holding [path], empty if it has none. */
    @JvmStatic
    fun getBasePath(path: String?): String = getParentPath(path) ?: ""

    @JvmStatic
    fun safeString(name: String?): String = toSafeName(name)

    /** [name] of a file as it is shown (made safe, as [safeString]). */
    fun format(name: String?): String = safeString(name)
}
