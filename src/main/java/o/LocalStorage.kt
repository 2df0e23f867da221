package o

import android.content.Context
import com.dradenia.locus.data.dataStorage.StorageException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * The device's own storage (source 0) as a [CloudStorage]: an entry's id is its path, no sign-in
 * is needed.
 */
class LocalStorage : CloudStorage(0) {

    private fun entry(file: File) =
        StorageEntry(sourceId, file.path, file.name, file.path, if (file.isFile) file.length() else 0L)

    override fun session(): Session = object : Session {
        override fun isLoggedIn() = true
        override fun isValid() = true
        override fun logout(context: Context) {}
    }

    override fun deleteEntry(id: String): Boolean = File(id).delete()

    override fun createFolder(path: StorageEntry, name: String): StorageEntry {
        val dir = File(path.id(), name)
        if (!dir.isDirectory && !dir.mkdirs()) throw StorageException("Unable to create folder ${dir.path}")
        return entry(dir)
    }

    override fun putFile(targetPath: StorageEntry, options: LocalFile, newName: String,
            callback: StorageCallback): StorageEntry {
        val target = File(targetPath.id(), newName.ifEmpty { options.name() })
        try {
            options.file().inputStream().use { input ->
                target.outputStream().use { copy(input, it, options.length(), callback::onProgress) }
            }
        } catch (e: IOException) {
            throw StorageException("Unable to write ${target.path}", e)
        }
        return entry(target)
    }

    override fun checkFileExists(path: StorageEntry, options: LocalFile): FileExistsResult {
        val file = File(path.id(), options.name())
        return when {
            !file.exists() -> FileExistsResult(ExistenceState.NOT_EXISTS, null)
            file.length() == options.length() -> FileExistsResult(ExistenceState.EXISTS_NO_DIFF, entry(file))
            else -> FileExistsResult(ExistenceState.EXISTS_SIZE_DIFF, entry(file))
        }
    }

    override fun getInfo(): StorageInfo = StorageInfo()

    /** The folder's entry; a [StorageEntry] keeps no list of what a folder holds. */
    override fun getDirectoryContent(dir: StorageEntry, limit: Int): StorageEntry = entry(File(dir.id()))

    override fun getDirectoryContent(dir: StorageEntry, name: String): StorageEntry? =
        File(dir.id(), name).takeIf { it.isDirectory }?.let { entry(it) }

    override fun exists(path: String): Boolean = File(path).exists()

    override fun download(path: String, output: OutputStream, listener: ProgressListener?): Boolean {
        val file = File(path)
        try {
            file.inputStream().use { copy(it, output, file.length()) { done, total -> listener?.onProgress(done, total) } }
        } catch (e: IOException) {
            throw StorageException("Unable to read $path", e)
        }
        return true
    }

    private fun copy(input: InputStream, output: OutputStream, total: Long, progress: (Long, Long) -> Unit) {
        val buffer = ByteArray(8192)
        var done = 0L
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
            done += read
            progress(done, total)
        }
    }
}
