/*
 * Unpacks an archive into a directory entry by entry, reporting progress, each written file and a
 * final success flag through an ExtractCallback. extract checks the source, optionally clears the
 * target, totals the expected bytes with expectedSize, then streams entries through ZipReader.
 * Each entry must pass staysInsideDirectory and matchesFilter, and an existing file of the same
 * size may be reused instead of rewritten. extractToList wraps extract with ListCallback to return
 * the gathered files, or an empty list on failure.
 */
package app

import java.io.BufferedOutputStream
import java.io.File
import o.LogCategory
import o.LogFormatter
import o.LogLevel

object ZipExtractor {

    /**
     * The lock is on the object, so concurrent extractToList calls run one at a time; direct
     * extract calls do not take it.
     */
    fun extractToList(
        file: FileNode,
        directory: FileNode,
        extensionFilter: Array<String>? = null,
        zapInitialDir: Boolean = false,
        overwrite: Boolean = true
    ): List<FileNode> = synchronized(this) {
        // Filled by ListCallback.onFinished; extract runs synchronously, so the list is complete
        // when extract returns.
        val result = mutableListOf<FileNode>()
        val callback = ListCallback(result)
        extract(file, directory, extensionFilter, zapInitialDir, overwrite, callback)
        result
    }

    fun extract(
        file: FileNode,
        directory: FileNode,
        extensionFilter: Array<String>? = null,
        zapInitialDir: Boolean = false,
        overwrite: Boolean = true,
        callback: ExtractCallback
    ) {
        val contents = mutableListOf<FileNode>()

        // A missing source reports failure with an empty list and leaves the target directory
        // untouched.
        if (!file.exists()) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    null,
                    LogFormatter.format(logConfig, null),
                    "extract(${file}, ${directory}, ${extensionFilter.contentToString()}, " +
                        "$zapInitialDir, $callback), file does not exists"
                )
            }
            callback.onFinished(false, contents)
            return
        }

        // A non-archive is passed back in the list with success false; ListCallback then clears
        // it, so extractToList returns an empty list.
        if (!ArchiveHelper.isArchive(file)) {
            contents.add(file)
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    null,
                    LogFormatter.format(logConfig, null),
                    "extract(${file}, ${directory}, ${extensionFilter.contentToString()}, " +
                        "$zapInitialDir, $callback), file is not an archive"
                )
            }
            callback.onFinished(false, contents)
            return
        }

        // Clearing happens only after both source checks pass, and before the size scan and the
        // stream are opened.
        if (zapInitialDir) {
            FileHelper.clearDirectory(directory)
        }

        // Denominator for percentages: 500 bytes of 2000 expected gives 500*100/2000 = 25. When it
        // is 0, the double division gives Infinity, whose toInt is Int.MAX_VALUE, or NaN for 0
        // bytes, whose toInt is 0.
        val expectedSize = expectedSize(file, extensionFilter)
        var extractedSize = 0L

        val zipStream = ZipReader(file.openInput())
        try {
            while (true) {
                val entry = zipStream.next() ?: break
                if (entry.isDirectory()) {
                    continue
                }
                val entryName = entry.name()
                // Absolute names and names with a .. segment are logged and skipped, and the run
                // continues with the next entry.
                if (!staysInsideDirectory(entryName)) {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(
                            null,
                            LogFormatter.format(logConfig, null),
                            "extract(${file}, ${directory}, ${extensionFilter.contentToString()}, " +
                                "$zapInitialDir, $callback), entry path leaves target directory"
                        )
                    }
                    continue
                }
                if (!matchesFilter(entryName, extensionFilter)) {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(
                            null,
                            LogFormatter.format(logConfig, null),
                            "extract(${file}, ${directory}, ${extensionFilter.contentToString()}, " +
                                "$zapInitialDir, $callback), file not valid based on filter"
                        )
                    }
                    continue
                }

                // A null child skips the reuse branch, so the entry is written anew.
                val targetFile = directory.child(entryName)
                val entrySize = entry.size()
                // an existing file of the same size is kept unless overwriting is requested
                val extractedEntry = if (!overwrite && targetFile != null && targetFile.length() == entrySize) {
                    // Reused files still add their size so the percentage can reach 100; here
                    // onProgress gets the running total.
                    extractedSize += entrySize
                    callback.onProgress(
                        extractedSize,
                        (extractedSize.toDouble() * 100 / expectedSize).toInt()
                    )
                    targetFile
                } else {
                    // A null from createFile or openOutput throws here, and the catch turns that
                    // into onFinished(false) with the files gathered so far.
                    val ext = FileFactory.createFile(directory, entryName)!!
                    val output = BufferedOutputStream(ext.openOutput()!!)
                    val buffer = ByteArray(10 * 1024)
                    while (true) {
                        val read = zipStream.read(buffer)
                        // A read of zero or less ends the copy of the current entry; each chunk
                        // reports its own byte count rather than the total.
                        if (read > 0) {
                            output.write(buffer, 0, read)
                            extractedSize += read
                            callback.onProgress(
                                read.toLong(),
                                (extractedSize.toDouble() * 100 / expectedSize).toInt()
                            )
                            continue
                        }
                        output.flush()
                        closeQuietly(output)
                        break
                    }
                    ext
                }
                callback.onFileExtracted(entryName, extractedEntry)
                contents.add(extractedEntry)
            }

            // Reached only when every entry was handled without an exception.
            callback.onFinished(true, contents)
        } catch (ex: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    ex,
                    LogFormatter.format(logConfig, null),
                    "extract(${file}, ${directory}, ${extensionFilter.contentToString()}, " +
                        "$zapInitialDir, $callback), error in unzipping content"
                )
            }
            callback.onFinished(false, contents)
        } finally {
            closeQuietly(zipStream)
        }
    }

    /**
     * Sums the sizes of non-directory entries that pass the filter, in a separate ZipScanner pass
     * over the file; a non-archive or any scan failure gives 0.
     */
    @Suppress("TooGenericExceptionCaught")
    fun expectedSize(file: FileNode, extensionFilter: Array<String>?): Long {
        if (!ArchiveHelper.isArchive(file)) {
            return 0L
        }
        var size = 0L
        val zipScanner = ZipScanner(file.toFile())
        try {
            zipScanner.scan().forEach {
                if (!it.isDirectory() && matchesFilter(it.name(), extensionFilter)) {
                    size += it.size()
                }
            }
        } catch (ex: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    null,
                    LogFormatter.format(logConfig, null),
                    "getExpectedSize($file, ${extensionFilter.contentToString()})"
                )
            }
            return 0L
        } finally {
            closeQuietly(zipScanner)
        }
        return size
    }

    /**
     * Example: a/b.txt passes, while a name starting with a slash or backslash, or a/../../x,
     * fails; both slash kinds count as separators.
     */
    private fun staysInsideDirectory(entryName: String): Boolean {
        if (entryName.startsWith("/") || entryName.startsWith("\\") || File(entryName).isAbsolute) {
            return false
        }
        return entryName.split('/', '\\').none { it == ".." }
    }

    /**
     * A null or empty filter accepts every name; otherwise the entry's extension must equal one
     * element exactly.
     */
    private fun matchesFilter(entryName: String, extensionFilter: Array<String>?): Boolean {
        if (extensionFilter == null || extensionFilter.isEmpty()) {
            return true
        }
        return extensionFilter.contains(FileNameUtils.getExtension(entryName))
    }

    /**
     * extract calls onProgress per chunk or reused file, onFileExtracted after each kept entry,
     * and onFinished with the success flag and collected files.
     */
    interface ExtractCallback {
        fun onProgress(bytes: Long, percentage: Int)

        fun onFileExtracted(name: String, file: FileNode)

        fun onFinished(success: Boolean, result: List<FileNode>)
    }

    /**
     * Keeps only the final list; on failure the list is emptied, but files already written stay on
     * disk.
     */
    private class ListCallback(private val result: MutableList<FileNode>) : ExtractCallback {
        override fun onProgress(bytes: Long, percentage: Int) {
            // no op
        }

        override fun onFileExtracted(name: String, file: FileNode) {
            // no op
        }

        override fun onFinished(success: Boolean, files: List<FileNode>) {
            result.addAll(files)
            if (!success) {
                result.clear()
            }
        }
    }
}
