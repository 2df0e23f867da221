package o

import java.io.File

/**
 * Moves exported files to where the user wants them ([params]): the files are first written into
 * [directory] (an emptied cache folder), then [upload] copies them to the target folder.
 */
class Uploader(private val params: ExportParams) {

    /** Folder the exported files are written into before they are uploaded. */
    val directory: File = AppDirs.getDirCache(AppDirs.CacheDir.EXPORT)

    /** True if a file [name] already stands in the target folder (it would be overwritten). */
    fun accepts(name: String): Boolean = File(target(), name).exists()

    /**
     * Copy all files of [directory] to the target folder (existing ones are replaced) and empty
     * [directory]; the last copied file (null when there was none).
     */
    fun upload(): File? {
        val files = directory.listFiles()?.sortedBy { it.name } ?: return null
        val target = target()
        FileUtils2.createDirs(target)
        var last: File? = null
        for (file in files) {
            val dst = File(target, file.name)
            if (file.isDirectory) {
                file.copyRecursively(dst, true)
            } else {
                file.copyTo(dst, true)
            }
            last = dst
        }
        files.forEach { it.deleteRecursively() }
        return last
    }

    // only folders of the file system can be written (mode 0)
    private fun target(): File {
        check(params.mode == ExportParams.MODE_DIR) { "Unsupported export target: $params" }
        return File(params.path)
    }

    override fun toString(): String = "Uploader[$params, directory: $directory]"
}
