package o

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

object FileOperations {

    /**
     * Check if file exists
     * @param file
     * @return true if file exists
     */
    fun exists(file: StorageFile?) : Boolean {
        // An exception while checking is logged and counted as "does not exist".
        try {
            if (null != file && file.exists()) {
                return true
            }
        } catch (e : Exception) {
            LOGE(e, "exists(${file})")
        }

        return false
    }

    /**
     * Check if file exists and is a file
     * @param file
     * @return true if check succeed
     */
    fun isFileValid(file: StorageFile?) : Boolean {
        if (exists(file) && file?.isFile() == true) {
            return true
        }

        LOGD("isFileValid(${file}), file do not exists or is not a file")
        return false
    }

    /**
     * Check if directory is valid
     * @param file
     * @return true if directory exists and is a directory
     */
    fun isDirectoryValid(file: StorageFile?): Boolean {
        if (exists(file) && file?.isDirectory() ?: false) {
            return true
        }

        LOGD("isDirectoryValid(${file}), directory do not exists or not a directory")
        return false
    }


    /**
     * Check if directory if writable - doing temp test to determine
     * @param file
     * @return true if a test file could be created in the directory
     */
    fun isDirectoryWritable(file: StorageFile?): Boolean {
        var result = false
        // A leading dot keeps the test file hidden on Unix-like file systems.
        val testFileName = ".testing_file_to_delete"

        if (!isDirectoryValid(file)) {
            return false
        }

        try {
            //creating test file
            file!!.createFile(testFileName)?.let {
                if (it.exists()) {
                    result = true
                }
            }
        } finally {
            // Runs even when createFile throws, so no test file is left behind; any exception
            // still reaches the caller.
            deleteFile(file, testFileName)
        }

        return result
    }

    /**
     * Check the parent directory of the file
     * @param file
     * @return true if the parent directory is valid
     */
    fun checkDirsForFile(file: StorageFile?): Boolean {
        file?.let {
            // Only the parent is checked; the file itself may or may not exist.
            return checkDir(it.parent())
        }

        LOGW("checkDirsForFile(), invalid file object")
        return false
    }

    /**
     * Check that the directory parameter is set and, if it exists, is a directory
     * @param directory
     * @return false if directory is null or exists but is not a directory, otherwise - true
     */
    fun checkDir(directory: StorageFile?): Boolean {

        try {
            // A null directory and an existing non-directory both end in the catch below as false;
            // a directory that does not exist yet passes.
            if (null == directory) {
                throw (IOException("Invalid directory parameter"))
            } else if (directory.exists() && !directory.isDirectory()) {
                throw (IOException("File $directory exists, but is not a directory."))
            }
        } catch (e : Exception) {
            LOGE(e, "checkDir($directory)")
            return false
        }

        return true
    }

    /***
     * Reads bytes from the file
     * @param file Target file
     * @return Byte array containing file contents
     */
    fun loadBytes(file: StorageFile, limitToBytes : Int = -1): ByteArray? {
        // Locks the whole object, so loads and saves through this object never overlap each other.
        synchronized(this) {
            if (isFileValid(file)) {
                var input: InputStream? = null
                try {
                    input = file.openInputStream()
                    return StreamUtils.readBytes(input!!, null, limitToBytes)
                } catch (e: Exception) {
                    LOGE(e, "loadBytes($file, $limitToBytes)")
                } finally {
                    input?.let {
                        CloseQuietly.close(it)
                    }
                }
            }
        }

        return null
    }

    fun readBytes(file: StorageFile) = loadBytes(file)

    /**
     * Safely saves byte array into a file
     * @param data Data to save
     * @param dataFile Target file
     * @return True if file has been saved, otherwise - false
     */
    fun saveBytes(data: ByteArray, dataFile: StorageFile, isOverwrite : Boolean = false) : Boolean {

        synchronized(this) {
            try {
                writeBytes(data, dataFile, isOverwrite)
                return true
            } catch (e: Exception) {
                LOGE(e, "saveBytes(${data}, $dataFile, $isOverwrite)")
            }

            return false
        }
    }

    /**
     * Swallows any exceptions on file saving
     * @param data Data to save
     * @param dataFile Target file to write to
     * @return True if file has been saved successfully, otherwise - false
     */
    fun trySaveBytes(data: ByteArray, dataFile: StorageFile) = saveBytes(data, dataFile)

    /**
     * Writes bytes to the provided file
     * @param data Bytes to write
     * @param dataFile Target file to write to
     */
    fun writeBytes(data: ByteArray, dataFile: StorageFile, isOverwrite: Boolean) {
        copyStreamToFile(ByteArrayInputStream(data), dataFile, !isOverwrite, null)
    }

    /**
     * Reads bytes from provided input stream and writes them to the provided file.
     * Closes the output stream afterwards.
     * @param inputStream Bytes input stream
     * @param destinationFile Target file to write to
     * @param isAppend Set to 'true' if you want to append bytes to the end of the file if it exists
     * @param readListener Propagates progress about the stream reading
     */
    @Throws(IOException::class)
    fun copyStreamToFile(inputStream: InputStream, destinationFile: StorageFile,
                         isAppend : Boolean, readListener: ReadListener?) {
        var outputStream: OutputStream? = null
        try {
            outputStream = openOutputStream(destinationFile, isAppend)
            StreamUtils.copy(inputStream, outputStream, readListener)
        } finally {
            // Closing is what flushes the buffered stream from openOutputStream; inputStream is
            // left open for the caller.
            outputStream?.let {
                CloseQuietly.close(it)
            }
        }
    }

    @Throws(IOException::class)
    private fun openOutputStream(file: StorageFile, append : Boolean): OutputStream {
        val fileOutputStream: OutputStream
        // checkDirsForFile passes when the parent does not exist yet, so opening the stream can
        // still fail for a missing parent.
        if (!checkDirsForFile(file)) {
            val message = file.toString()
            throw(IOException("Unable to open stream for file '$message'"))
        } else {
            fileOutputStream = file.openOutputStream(append = append)
            return BufferedOutputStream(fileOutputStream)
        }
    }

    /**
     * Simply copies input file into a provided output stream.
     * Does not close the output stream.
     * @param inputFile
     * @param outputStream
     * @param readListener
     */
    @Throws(IOException::class)
    fun copyToStream(inputFile: StorageFile, outputStream: OutputStream, readListener: ReadListener?) {
        if (isFileValid(inputFile)) {
            var inputStream: InputStream? = null
            try {
                // The input stream is closed here; outputStream stays open for the caller.
                inputStream = inputFile.openInputStream()!!
                StreamUtils.copy(inputStream, outputStream, readListener)
            } finally {
                inputStream?.let {
                    CloseQuietly.close(it)
                }
            }
        } else {
            val msg = inputFile.toString()
            // An invalid input is reported by throwing, not by returning false.
            throw(IOException("Input file '$msg' is not valid"))
        }
    }

    /**
     * Copies file form srcFile to destFile. Also removes source file if needed.
     * If destFile already exists - file will be overwritten.
     * Also checks the parent directory of destFile.
     * @param srcFile
     * @param destFile
     * @param removeSource
     * @param readListener
     * @throws IOException
     */

    @Throws(IOException::class)
    fun copyFile(srcFile: StorageFile, destFile: StorageFile,
                 removeSource : Boolean = true, readListener: ReadListener? = null) {
        var destStream: OutputStream? = null
        try {
            // The destination is opened with append false before copyToStream checks the source,
            // so destFile is truncated even if the source then turns out to be invalid.
            destStream = openOutputStream(destFile, false)
            copyToStream(srcFile, destStream, readListener)
        } finally {
            destStream?.let {
                CloseQuietly.close(it)
            }
        }

        if (removeSource) {
            srcFile.deleteOnExit()
        }

        // The output stream is closed in the finally block above before this check, so bytes still
        // held by the BufferedOutputStream are already in destFile when the two lengths are
        // compared.
        if (destFile.length() != srcFile.length()) {
            throw(IOException("Copied file ${srcFile.name()} does not match it's original, " + "size: ${srcFile.length()} vs ${destFile.length()}"))
        }
    }

    /**
     * Copy contents of fileFrom into fileTo, the rule decides which files are copied
     * @param fileFrom
     * @param fileTo
     * @param rule
     */
    @Throws(IOException::class)
    fun copyDirectory(fileFrom: StorageFile, fileTo: StorageFile,
                      rule: FileUtils2.Receiver<StorageFile> = FileUtils2.Receiver())
    {
        val oldFiles = fileFrom.listFiles()
        val newFiles = fileTo.listFiles()

        oldFiles.forEach {
            if (it.isDirectory()) {
                // A same-named entry that is not a directory is not reused, so createDirectory is
                // called with that name instead.
                val newChild = newFiles.find { file -> file.name() == it.name() }?.let { newChild ->
                    if (!newChild.isDirectory()) {
                        null
                    } else newChild
                } ?: fileTo.createDirectory(it.name())
                copyDirectory(it, newChild, rule)

            } else {
                // The rule is asked only about files; subdirectories are always created or reused
                // and walked.
                if (rule.shouldCopy(fileTo, it)) {
                    // remove an existing destination file with the same name
                    newFiles.find { file -> file.name() == it.name() }?.let { newChild ->
                        if (!newChild.isFile()) {
                            null
                        } else newChild
                    }?.let { deleteQuietly(it) }

                    //copy file
                    val out = fileTo.createFile(it.name()) ?:
                        throw(IOException("Unable to create new file ${it.name()} for " + fileTo.toString()))

                    // For a name that StringUtil.matches pairs with ".nomedia", only the empty
                    // file created above is kept, yet onCopied is still reported for it.
                    if(!StringUtil.matches(it.name(), ".nomedia")) {
                        copyFile(it, out, false)
                    }
                    rule.onCopied(it,out)
                }
            }
        }
    }

    /**
     * Deletes file safely.
     * @param fileToDelete
     * @return true if file has been deleted
     */
    fun deleteQuietly(fileToDelete: StorageFile?, isAllowDeleteContent : Boolean = true): Boolean {

        // Null and missing files both give false, so false does not mean that a delete failed.
        if (null == fileToDelete || !fileToDelete.exists()) {
            LOGD("deleteQuietly(${fileToDelete}), file object is invalid or not exists")
            return false
        }

        try {
            var deleteResult = false;

            // Directories go through deleteDirectory so their contents are removed first; plain
            // files are deleted directly.
            deleteResult = if (fileToDelete.isDirectory()) deleteDirectory(fileToDelete, isAllowDeleteContent) else fileToDelete.delete()
            return deleteResult
        } catch (e: Exception) {
            LOGW("deleteQuietly(${fileToDelete})")
        }

        return false
    }

    /**
     * Recursively delete a path.
     * @param directoryToDelete StorageFile. Object that represents dir path.
     * @param isAllowDeleteContent Boolean. Decides if the directory itself is deleted after its contents
     * @return Boolean. Returns true if dir path successfully deleted
     */
    //noinspection ConstantConditions
    fun deleteDirectory(directoryToDelete: StorageFile, isAllowDeleteContent: Boolean = true) : Boolean {
        if (!isDirectoryValid(directoryToDelete)) {
            return false
        }
        try {
            //delete directory contents
            deleteContents(directoryToDelete)

            // With isAllowDeleteContent false the directory is only emptied, and true is still
            // returned.
            if (isAllowDeleteContent) {
                if (!directoryToDelete.delete()) {
                    throw IOException("Unable to delete dir $directoryToDelete")
                }
            }

            return true
        } catch (e : IOException) {
            LOGE(e, "deleteDirectory(${directoryToDelete}, $isAllowDeleteContent)")
        }

        return false
    }

    /**
     * Deletes all contents of a directory without deleting the directory itself.
     * If any error occurs - exceprion is thrown
     * @param storageFile Directory whose contents are deleted
     * @throws IOException
     * @throws IllegalArgumentException
     */
    //noinspection ConstantConditions
    @Throws(IOException::class, IllegalArgumentException::class)
    fun deleteContents(storageFile: StorageFile) {
        if (!storageFile.exists()) {
            val str = storageFile.toString()
            throw IllegalArgumentException("$str does not exist")
        }

        if (!storageFile.isDirectory()) {
            val str = storageFile.toString()
            throw IllegalArgumentException("$str is not a directory")
        }

        var exception: IOException? = null

        // Every child is tried even after a failure; only the last IOException is rethrown, once
        // the loop ends.
        storageFile.listFiles().forEach {
            try {
                if (it.isDirectory()) {
                    // A subdirectory that fails to delete is reported as an IOException, which the
                    // catch below records.
                    if (!deleteDirectory(it)) {
                        throw IOException("Unable to delete dir $it")
                    }
                } else {
                    // Existence is read before delete so that a failed delete can be told apart:
                    // the file was already gone, or it is still there.
                    val exists = it.exists()!!
                    if (!it.delete()) {
                        // Not deleted and file does not exist
                        if (!exists) {
                            throw FileNotFoundException("File does not exist: ${it.toString()}")
                        }

                        // File still exists
                        throw IOException("Unable to delete file: $it")
                    }
                }
            } catch (ex: IOException) {
                exception = ex
            }
        }

        exception?.let {
            throw it
        }
    }

    /**
     * Try to find and delete file by it's name.
     * @param searchDirectory Directory to be searched
     * @param filename File name to search
     * @return true if file has been found and deleted
     */
    fun deleteFile(searchDirectory : StorageFile?, filename : String) : Boolean {

        if (!isDirectoryValid(searchDirectory)) {
            return false
        }

        // Returns the result of delete() when the file is found; a name that is not found is
        // logged and gives false.
        searchDirectory!!.findFile(filename)?.let {
            return it.delete()
        } ?: run {
            LOGW("deleteFile(${searchDirectory}, ${filename}), unable to locate file")
        }

        return false
    }

    /**
     * Generate MD5 hash for the file
     * @param file
     * @return null if input file parameter is invalid or any error has been occurred.
     *      Otherwise - returns hash string
     */
    fun generateMD5hash(file: StorageFile?) : String? {
        if (!isFileValid(file)) {
            LOGW("generateMD5hash(${file}), invalid file")
            return null
        }

        // isFileValid above returned true, so file is not null here.
        val absolutePath = file!!.absolutePath()
        if (!FileUtils2.isValidAbsolutePath(absolutePath!!)) {
            LOGW("generateMD5hash(${file}), invalid absolute path:${absolutePath}")
            return null
        }

        // Hashing goes through java.io.File, so the file needs a real absolute file system path.
        return FileUtil.md5(File(absolutePath))
    }

    fun createNoMediaFile(echoStreamSource: StorageFile) {
        try {
            if (!exists(echoStreamSource)) {
                LOGW("createNoMediaFile(${echoStreamSource}), parent directory does not exists")
                // A missing directory is only logged; the caller is not told that nothing was
                // created.
                return
            }
            // The marker is created only when absent, so repeated calls do not fail on an existing
            // ".nomedia".
            if (echoStreamSource.findChild(".nomedia") == null) {
                echoStreamSource.createFile(".nomedia")
            }

        } catch (e: IOException) {
            LOGW(e,"createNoMediaFile(${echoStreamSource})")
        }
    }

    /**
     * Returns file's size in bytes
     * @param file
     * @return size (long)
     */
    suspend fun totalSize(file : StorageFile, excludeFileNamed: Array<String> = emptyArray()): Long {
        // Names are lowercased with Locale.ROOT on both sides, so matching ignores case and does
        // not depend on the device locale; an excluded "Cache" matches a directory named "cache".
        val lcNamedToExclude = ArrayList<String>(excludeFileNamed.size).apply {
            excludeFileNamed.forEach {
                add(it.lowercase(Locale.ROOT));
            }
        }
        return collectSizes(file, lcNamedToExclude.toTypedArray())
    }

    private suspend fun collectSizes(file : StorageFile, excludeFileNamed: Array<String>, currentLevel : Long = 0): Long {
        // Throws when a child is gone by the time it is reached, for example a file deleted during
        // the walk.
        if (!file.exists()) throw IllegalArgumentException("$file does not exist")
        // A plain file is its own size; only directories are summed.
        if (!file.isDirectory()) return file.length()
        // Below the root, a directory whose name is in the exclusion list adds nothing.
        if (currentLevel != 0L && excludeFileNamed.contains(file.name().lowercase(Locale.ROOT))) return 0

        val sizes = ArrayList<Long>()

        // Below the root, directories are walked sequentially; at the root a separate coroutine is
        // launched for each child
        if(currentLevel != 0L && !excludeFileNamed.contains(file.name().lowercase(Locale.ROOT))) {
            file.listFiles().forEach {
                val subDirSize = collectSizes(it, excludeFileNamed, currentLevel + 1)
                // sizes is shared with the children handled in the other branch, so every add is
                // synchronized, here as well.
                synchronized(sizes) { sizes.add(subDirSize) }
            }
        } else {
            bsC.write(btE.IconCompatParcelizer() + bud.IconCompatParcelizer()){
                // Launch a separate coroutine for each child
                file.listFiles().forEach {
                    bsC.read(this) {
                        val subDirSize = collectSizes(it, excludeFileNamed,currentLevel + 1)
                        synchronized(sizes) { sizes.add(subDirSize) }
                    }
                }
            }
        }
        // Empty directories add nothing, so their total is 0.
        return sizes.sum()
    }
}
