/*
 * Maps storage operations onto the local file system, wrapping item paths in LFile and handing
 * file work to LFileOps. Directory lookups work relative to a parent item's path, and listing
 * falls back to the StorageDirs root directories when a path cannot be listed. Uploads replace a
 * same-named file before copying, downloads stream into the caller's OutputStream with progress
 * forwarded, and LocalAuth needs no sign-in.
 */
package app

import com.dradenia.locus.data.dataStorage.StorageException
import java.io.File
import java.io.FileNotFoundException
import java.io.OutputStream
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Storage implementation for the standard file system.
 */
class LocalStorage : Storage(0) {

    private val authHandler: StorageAuth = LocalAuth()

    override val auth: StorageAuth
        get() = authHandler

    override fun getRootItem(): StorageItem = StorageItems.from(LFile(File("/")))

    /**
     * Any failure while resolving the path is rethrown as StorageException carrying only the
     * original message.
     */
    override fun getItem(output: StorageItem, relativePath: String): StorageItem {
        return try {
            // get output directory
            val dir = LFile(output.path).resolve(arrayOf(relativePath))
            StorageItems.from(dir)

        } catch (e: Exception) {
            throw StorageException(e.message)
        }
    }

    override fun findItem(output: StorageItem, relativePath: String): StorageItem? {
        val f = LFile(output.path)
            .findChild(relativePath)
        // Only a child that LFileOps reports as a directory is returned; a plain file with that
        // name yields null.
        return if (LFileOps.isDirectory(f)) StorageItems.from(f!!) else null
    }

    override fun listItems(output: StorageItem, max: Int): StorageItem? {
        // find all candidates for given directory
        val dir: LFile? = LFile(output.path).takeIf { LFileOps.exists(it) }
        val list: List<LFile> = dir?.listFiles() ?: emptyList()

        // existing directory -> attach its content to the given output
        if (dir != null && (dir.parentFile != null || list.isNotEmpty())) {
            // The given item is reused: its children are replaced rather than merged, and the same
            // object is returned.
            output.children = list.map { StorageItems.from(it) }.toMutableList()
            return output
        }

        // otherwise list available root directories
        val cadidates = StorageDirs.getRootDirs(true, true).toTypedArray()
        // The fallback returns a new item at rootPath instead of the one passed in.
        val root = StorageItem(rootPath)
        root.children = cadidates.map {
            StorageItems.from(it)
        }.toMutableList()
        return root
    }

    /**
     * Files are matched by name inside the output directory and compared only by size, e.g. 100
     * bytes against 120 gives EXISTS_SIZE_DIFF, while equal sizes give EXISTS_NO_DIFF.
     */
    override fun checkFile(output: StorageItem, f: LFile): Storage.CheckResult {
        val item = LFile(output.path).findChild(f.name)
        return if (!LFileOps.exists(item)) {
            // file does not exist
            Storage.CheckResult(Storage.FileState.NOT_EXISTS, null)
        } else if (item!!.size != f.size) {
            // file have different size
            Storage.CheckResult(Storage.FileState.EXISTS_SIZE_DIFF, StorageItems.from(item))
        } else {
            // file have same size
            Storage.CheckResult(Storage.FileState.EXISTS_NO_DIFF, StorageItems.from(item))
        }
    }

    override fun getFile(fileId: String, destination: OutputStream, postRead: Storage.ProgressListener?): Boolean {
        val f = LFile(fileId)
        // fileId is used directly as a path; a missing file returns false and is logged only if
        // the default category's minimum priority is DEBUG or lower.
        if (LFileOps.exists(f)) {
            LFileOps.copyTo(f, destination, ProgressForwarder(postRead, f))
        } else {
            val baseLog = LogCategory.default
            if (baseLog.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(baseLog, null), "getFile($fileId, $destination, $postRead), source file does not exists")
            }
            return false
        }
        return true
    }

    override fun putFile(output: StorageItem, source: LFile, newName: String, postPut: Storage.PutParams): StorageItem? {
        try {
            // check input
            if (!LFileOps.exists(source)) {
                throw FileNotFoundException(source.absolutePath)
            }

            // pre put input
            val curDir = LFile(output.path)

            // remove existing file with the same name
            var tempFile = curDir.findChild(newName)
            if (tempFile != null) {
                LFileOps.delete(tempFile)
            }

            // create new file in the current directory
            tempFile = curDir.getChild(newName)!!

            // call main copy task
            LFileOps.copy(source, tempFile)

            // return item path
            return StorageItems.from(tempFile)

        } catch (e: Exception) {
            val baseLog = LogCategory.default
            if (baseLog.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(baseLog, null), "putFile($output, $source, $newName, $postPut)")
            }
            // Errors are logged at ERROR level when that level is enabled, then rethrown with the
            // caught exception's message and its cause.
            throw StorageException(e.message, e.cause)
        }
    }

    override fun deleteFile(relativePath: String): Boolean {
        return LFileOps.delete(LFile(relativePath))
    }

    /**
     * Authorization handler of the local storage, no authorization is needed.
     */
    class LocalAuth internal constructor() : StorageAuth {

        /**
         * Always reports itself as authorized and never requires authorization; the remaining
         * methods do nothing.
         */
        override val isAuthorized: Boolean
            get() = true

        override val isAuthRequired: Boolean
            get() = false

        override fun reset() {
        }

        override fun signIn(host: AuthHost) {
        }

        override fun handleResult(host: AuthHost, result: AuthResult) {
        }

        override fun authorize(callback: Storage.AuthCallback) {
        }
    }

    /**
     * Forwards copy progress to the optional storage listener.
     */
    class ProgressForwarder internal constructor(
        private val postRead: Storage.ProgressListener?,
        private val destFile: LFile
    ) : CopyProgressListener() {

        override fun onProgress(nrCopied: Int, totalInputSize: Long) {
            // The listener receives totalInputSize first, then the current size of the file given
            // to the constructor, which getFile sets to the source file.
            postRead?.onProgress(totalInputSize, destFile.size)
        }
    }
}
