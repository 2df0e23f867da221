/*
 * Collects file and path helpers in one object. It covers string-only path parsing (names,
 * parents, extensions), cleaning of names for new files, checks for existence, files and
 * directories, and creating, listing, copying, moving and deleting. It also gathers size
 * statistics, and the end of the object holds many one-line aliases under other names. Many checks
 * go through fileExists, which turns null and exceptions into false. Many failures are logged
 * through Logger4 and reported as false, null or an empty result, while copyFile, moveFile,
 * ensureDirectory and copyFileToStream throw IOException instead. Writes pass through
 * openOutputStream, which makes parent folders first, and readBytes and saveBytes lock the object
 * so they run one at a time.
 */
package o

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.util.Random
import app.Logger4

object FileUtils2 {

    val negativeOne: BigInteger = BigInteger.valueOf(-1)
    /**
     * Read only by isWindows; a value of '\\' makes isSymlink answer false without touching the
     * disk.
     */
    private var separatorChar = java.io.File.separatorChar

    /**
     * Takes everything after the last '/' or '\\'. With no separator the whole string comes back,
     * and a path that ends in a separator gives an empty name.
     */
    fun getFileName(filePath: String): String {
        return filePath.substring(lastSeparatorIndex(filePath) + 1)
    }

    /**
     * Keeps the trailing separator: "/a/b.txt" gives "/a/", "b.txt" (no separator) gives null, and
     * "/a/" (separator is the last char) comes back unchanged.
     */
    fun getParentPath(filePath: String): String? {
        val index = lastSeparatorIndex(filePath)
        return when {
            index < 0 -> null
            index >= filePath.length - 1 -> filePath
            else -> filePath.substring(0, index + 1)
        }
    }

    fun getBaseName(filePath: String): String = removeExtension(getFileName(filePath))

    /**
     * Text after the last dot of the name part, lowercased and without the dot: "archive.TAR.GZ"
     * gives "gz", and "dir.v2/file" gives "" because that dot lies in a folder name.
     */
    fun getExtension(filePath: String): String {
        var ext = ""
        val index = lastDotIndex(filePath)
        if (index != -1) {
            ext = filePath.substring(index.inc()).lowercase()
        }
        return ext
    }

    /**
     * Cuts at the same dot as getExtension, so "a/b.tar.gz" becomes "a/b.tar" and a path whose
     * only dot is in a folder name comes back unchanged.
     */
    fun removeExtension(filePath: String): String {
        var path = filePath
        val index = lastDotIndex(path)
        if (index != -1) {
            path = path.substring(0, index)
        }
        return path
    }

    /**
     * Checks both separator kinds whatever the platform, so Windows and Unix style paths parse
     * alike; -1 when there is neither.
     */
    private fun lastSeparatorIndex(filePath: String): Int {
        return maxOf(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))
    }

    /**
     * A dot that comes before the last separator belongs to a folder, so it is reported as -1 (no
     * extension).
     */
    private fun lastDotIndex(filePath: String): Int {
        val index = filePath.lastIndexOf('.')
        return if (lastSeparatorIndex(filePath) > index) -1 else index
    }

    /**
     * Builds a file name by keeping letters (transliterated on request), digits and . _ - , and by
     * turning inner whitespace into '_' and ':' into '-'. Every other character is dropped. An
     * empty input is treated as "Data". Example: "  Trip: 5/6 " trims to "Trip: 5/6" and becomes
     * "Trip-_56".
     */
    fun sanitizeName(name: String, transliterate: Boolean = false): String {
        val text: CharSequence = when (name) {
            "" -> "Data"
            else -> name
        }
        // Trims chars with code 32 or below from both ends: i moves forward past leading ones, and
        // then, once a visible char is found, length moves back until the last char is visible.
        // For an all-space input i ends past length and the kept text is empty.
        var length = text.length - 1
        var i = 0
        var trimmingEnd = false
        while (i <= length) {
            val edgeChar = text[if (!trimmingEnd) i else length]
            val isSpace = edgeChar.code <= 32
            when {
                !trimmingEnd -> when {
                    isSpace -> i++
                    else -> trimmingEnd = true
                }
                !isSpace -> break
                else -> length--
            }
        }
        val sb = StringBuilder()
        text.subSequence(i, length + 1)
            .toString()
            .forEach { char ->
                when {
                    // With transliterate, a null result from the transliterator appends nothing,
                    // so that letter is dropped.
                    char.isLetter() -> {
                        if (transliterate) {
                            StringHelper.transliterator.transliterate(char)?.let { ch: Char? ->
                                sb.append(
                                    ch
                                )
                            }
                        } else {
                            sb.append(char)
                        }
                    }
                    char.isDigit() || char == '.' || char == '_' || char == '-' || char == ',' -> {
                        sb.append(char)
                    }
                    // Only whitespace between visible characters gets here, since the ends were
                    // trimmed above.
                    Character.isWhitespace(char) -> {
                        sb.append("_")
                    }
                    char == ':' -> {
                        sb.append("-")
                    }
                }
            }
        // Can be empty, for example when the input holds only spaces or only dropped symbols such
        // as "/?*".
        return sb.toString()
    }

    /**
     * A file name that should contain only allowed characters
     * @param name
     * @return file name
     */
    fun toSafeName(name: String): String = sanitizeName(name)

    /** Names made safe for files (see [sanitizeName]), for callers that reach it as a helper. */
    object Sanitizer {
        fun sanitize(name: String): String = sanitizeName(name)
    }

    /** File operations, as the KML packages reach them ([ops]). */
    object Ops {
        /** Name shown for [file] when nothing names it: its name without the extension. */
        fun defaultName(file: File): String = getBaseName(file.path)

        /** Creates [file] (and its folders) unless it exists; false when it can't be made. */
        fun touch(file: File): Boolean = ensureFile(file)
    }

    /** See [Ops]. */
    @JvmField
    val ops = Ops

    /** Checks of existing files, under the name link resolving uses. */
    object Checker {
        /** `true` if [filePath] is an absolute path of an existing file or folder. */
        @JvmStatic
        fun isAbsoluteFileExisting(filePath: String): Boolean =
            File(filePath).isAbsolute && pathExists(filePath)

        /**
         * False for null and also when exists() throws, because fileExists catches and logs the
         * exception.
         */
        @JvmStatic
        fun isFileExisting(file: File?): Boolean = fileExists(file)
    }

    /**
     * Absolute path in dirPath for the sanitized fileName plus ending, numbered "_NNN" when
     * needed. Example: with "Trip.gpx" and "Trip_001.gpx" present, "Trip" gives
     * ".../Trip_002.gpx". With forceNumber and no clash it gives "Trip_001". With overwrite set,
     * an existing file's path is returned as it is.
     */
    @JvmOverloads
    fun getUniqueFilePath(
        dirPath: String, fileName: String, ending: String, overwrite: Boolean = false,
        forceNumber: Boolean = false,
    ): String {
        var result = ""
        var ending = ending
        // Thrown before the try block, so this one reaches the caller instead of being logged.
        if (ending.isBlank()) {
            throw IOException("Invalid 'ending' parameter")
        }
        if (!ending.startsWith(".")) {
            ending = ".$ending"
        }
        try {
            val baseName = sanitizeName(fileName)
            var name = baseName
            var number = 0
            // Forced numbering starts at 1, and the clash loop below then continues from 2 if that
            // name is taken.
            if (forceNumber) {
                number++
                name = baseName + "_" + StringHelper.transliterator.pad("$number", 3)
            }
            // Each candidate's existence is tested on the disk, so the number found is only free
            // at the moment of the check.
            if (!overwrite && fileExists(File(dirPath, name + ending))) {
                do {
                    number++
                } while (fileExists(File(dirPath, baseName + "_" + StringHelper.transliterator.pad("$number", 3) + ending)))
                name = baseName + "_" + StringHelper.transliterator.pad("$number", 3)
            }
            result = File(dirPath, name + ending).absolutePath
        } catch (e: Exception) {
            // On failure the empty initial result is returned, so callers can't tell it from a
            // path without checking.
            Logger4.e(e, "filePath($fileName, $dirPath, $ending)")
        }
        return result
    }

    fun getGeneratedName(file: File): String {
        val name = file.name
        return generateName(name)
    }

    /**
     * Turns a file name into a display title. The extension is cut off, underscores become spaces,
     * the text is trimmed, repeated spaces collapse, and words of three or more chars get an
     * uppercase first letter. Example: "my_old__track.GPX" gives "my Old Track", or "my Old
     * Track.gpx" with removeExtension false (the extension comes back lowercased).
     */
    @JvmOverloads
    fun generateName(fileName: String, removeExtension: Boolean = true): String {
        var ext: String? = null
        var fileName = fileName
        try {
            val name = getBaseName(fileName)
            ext = getExtension(fileName)
            val sb = StringBuilder()
            // Replacing first means "_a_b_" is trimmed as " a b " and leading or trailing
            // underscores vanish too.
            val text: CharSequence = name.replace("_", " ")
            var length = text.length - 1
            var i = 0
            var trimmingEnd = false
            while (i <= length) {
                val edgeChar = text[if (!trimmingEnd) i else length]
                val isSpace = edgeChar.code <= 32
                when {
                    !trimmingEnd -> when {
                        isSpace -> i++
                        else -> trimmingEnd = true
                    }
                    !isSpace -> break
                    else -> length--
                }
            }
            text.subSequence(i, length + 1)
                .toString()
                .split(" ")
                .forEach { word ->
                    if (word.isNotEmpty()) {
                        if (sb.isNotEmpty()) {
                            sb.append(" ")
                        }
                        // Short words such as "of" or "a" keep their case; the rest of a longer
                        // word is left as written.
                        if (word.length >= 3) {
                            sb.append(word.substring(0, 1).uppercase())
                            sb.append(word.substring(1))
                        } else {
                            sb.append(word)
                        }
                    }
                }
            fileName = sb.toString()
        } catch (e: Exception) {
            Logger4.e(e, "generateName($fileName, $removeExtension)")
        }
        // Runs after the catch too, so a failed conversion still returns the input name, with the
        // extension added again when asked.
        if (!removeExtension && ext != null && !ext.isBlank()) {
            fileName += ".$ext"
        }
        return fileName
    }

    fun pathExists(filePath: String): Boolean =
        !filePath.isBlank() && fileExists(File(filePath))

    /**
     * Null-tolerant and exception-free: a null file or one whose exists() throws counts as
     * missing, and the exception is logged.
     */
    fun fileExists(file: File?): Boolean {
        try {
            if (file != null && file.exists()) {
                return true
            }
        } catch (e: Exception) {
            Logger4.e(e, "exists($file)")
        }
        return false
    }

    /**
     * The !! is reached only after fileExists has returned true, which implies file is not null.
     */
    fun isFileValid(file: File?): Boolean {
        if (fileExists(file) && file!!.isFile) {
            return true
        }
        Logger4.d("isFileValid($file), file do not exists or is not a file")
        return false
    }

    fun isDirectoryValid(dir: File?): Boolean {
        if (fileExists(dir) && dir!!.isDirectory) {
            return true
        }
        Logger4.d("isDirectoryValid($dir), directory do not exists or not a directory")
        return false
    }

    /**
     * Proves write access by actually making and deleting a file in dir, not by reading permission
     * flags.
     */
    fun isWritable(dir: File?): Boolean {
        var isWritable = false
        try {
            if (!isDirectoryValid(dir)) {
                return false
            }
            // createFile first deletes any leftover with this name, so a stale test file does not
            // cause a false result.
            val testFile = File(dir, "testing_file_to_delete")
            if (createFile(testFile) && testFile.delete()) {
                isWritable = true
            }
        } catch (ignored: IOException) {
        }
        return isWritable
    }

    /**
     * A null file is logged and refused; otherwise the answer is that of ensureDir for the parent
     * folder.
     */
    fun ensureParentDirs(file: File?): Boolean {
        if (file == null) {
            Logger4.w(null, "checkDirsForFile(), invalid file object")
            return false
        }
        return ensureDir(file.parentFile)
    }

    /**
     * True only when dir is a directory afterwards. A null dir, a plain file in its place, or a
     * failed mkdirs are all logged and give false.
     */
    fun ensureDir(dir: File?): Boolean {
        try {
            val msg = when {
                dir == null -> "Invalid directory parameter"
                dir.exists() -> when {
                    dir.isDirectory -> return true
                    else -> "File $dir exists, but is not a directory."
                }
                else -> {
                    // mkdirs also returns false when the folder already exists by the time it
                    // runs, so isDirectory is asked again before giving up.
                    if (!dir.mkdirs() && !dir.isDirectory) {
                        "Unable to create directory $dir"
                    } else {
                        return true
                    }
                }
            }
            // Thrown only to be caught just below, so the failure is logged with a stack trace and
            // turned into false.
            throw IOException(msg)
        } catch (e: Exception) {
            Logger4.e(e, "checkDir($dir)")
            return false
        }
    }

    /**
     * Never null: an invalid dir, a null from File.listFiles (an I/O error) or any exception gives
     * an empty array. Entries are in the order File.listFiles returns them.
     */
    @JvmOverloads
    fun listFiles(dir: File, filter: ((File) -> Boolean)? = null): Array<File> {
        try {
            return when {
                !isDirectoryValid(dir) -> emptyArray()
                filter == null -> dir.listFiles()
                else ->
                    dir.listFiles(FileFilter { file: File ->
                        filter(
                            file
                        )
                    })
            } ?: emptyArray()
        } catch (e: Exception) {
            Logger4.e(e, "getFiles($dir, $filter)")
            return emptyArray()
        }
    }

    /**
     * The suffix is matched case-insensitively, so ".GPX" and ".gpx" both match "gpx".
     */
    fun listFilesEndingWith(dir: File, suffix: String): Array<File> {
        return listFiles(dir) { f ->
            f.name.endsWith(suffix, true)
        }
    }

    /**
     * Null means dir was not a directory or listing threw. An empty list means there are no
     * subfolders or File.listFiles returned null.
     */
    fun listDirectories(dir: File): MutableList<File>? {
        var list: MutableList<File>? = null
        try {
            if (isDirectoryValid(dir)) {
                val dirs: MutableList<File> = ArrayList()
                val childList = dir.listFiles()
                if (childList == null) {
                    return dirs
                } else {
                    for (file in childList) {
                        if (file.isDirectory) {
                            dirs.add(file)
                        }
                    }
                }
                list = dirs
            }
        } catch (e: Exception) {
            Logger4.e(e, "getDirectories($dir)")
        }
        return list
    }

    /**
     * Ensures an empty new file: parent folders are made and any existing file or directory there
     * is deleted first. It returns false if either step fails, and createNewFile may still throw
     * IOException.
     */
    fun createFile(file: File): Boolean {
        if (!ensureParentDirs(file)) {
            return false
        }
        // Without the delete, createNewFile would return false for an existing file and leave its
        // old content.
        if (!deleteQuietly(file)) {
            Logger4.w(null, "createFile($file), unable to delete existing file")
            return false
        }
        return file.createNewFile()
    }

    /**
     * An existing entry counts as done even if it is a directory; only a missing one is created.
     */
    fun ensureFile(file: File): Boolean = fileExists(file) || createFile(file)

    /**
     * Blank segments are skipped, so resolve(root, "a", "", "b") is root/a/b.
     */
    fun resolve(dir: File, vararg paths: String): File {
        var ref = dir
        paths.forEach { dir: String ->
            if (!dir.isBlank()) {
                ref = File(ref, dir)
            }
        }
        return ref
    }

    /**
     * Throwing counterpart of ensureDir: IOException when a non-directory is in the way or the
     * folder can't be made.
     */
    @Throws(IOException::class)
    fun ensureDirectory(dir: File) {
        if (fileExists(dir)) {
            if (!isDirectoryValid(dir)) {
                throw IOException("Item $dir exists, but is not a directory")
            }
        } else if (!dir.mkdirs() && !isDirectoryValid(dir)) {
            throw IOException("Unable to create a directory $dir")
        }
    }

    /**
     * Creates an empty ".nomedia" file in dir if dir exists and the file is missing; a missing dir
     * or an IOException is only logged.
     */
    fun createNoMediaFile(dir: File) {
        try {
            if (!fileExists(dir)) {
                Logger4.w("createNoMediaFile($dir), parent directory does not exists")
                return
            }
            val noMedia = File(dir, ".nomedia")
            if (!noMedia.exists()) {
                noMedia.createNewFile()
            }
        } catch (e: IOException) {
            Logger4.w(e, "createNoMediaFile($dir)")
        }
    }

    /**
     * What is known of a file on the disk: its [path], [size] in bytes and the time it was last
     * modified ([lastModified], ms).
     */
    class FileInfo(val path: String, val size: Long, val lastModified: Long)

    /**
     * What is known of the file at [filePath], `null` when there is no such file.
     */
    fun getFileInfo(filePath: String): FileInfo? {
        val file = File(filePath)
        /**
         * isFile is false for directories as well as for missing paths, so both give null.
         */
        if (!file.isFile) {
            return null
        }
        return FileInfo(file.absolutePath, file.length(), file.lastModified())
    }

    /**
     * Whole content of file, or null when it is missing or reading fails. maxSize is passed to
     * StreamUtils.readBytes, with -1 by default.
     */
    @JvmOverloads
    fun readBytes(file: File, maxSize: Int = -1): ByteArray? {
        // Locks the FileUtils2 object, the same lock saveBytes takes, so a read and a save in this
        // process never overlap.
        synchronized(this) {
            if (fileExists(file)) {
                var inStream: InputStream? = null
                try {
                    val input = FileInputStream(file)
                    inStream = input
                    return StreamUtils.readBytes(
                        input,
                        null, maxSize
                    )
                } catch (e: Exception) {
                    Logger4.e(e, "loadBytes($file, $maxSize)")
                } finally {
                    if (inStream != null) {
                        IoUtils.closeQuietly(inStream)
                    }
                }
            }
            return null
        }
    }

    /**
     * Writes data to file, appending when asked, and returns false instead of throwing; the parent
     * folder is created on the way.
     */
    @JvmOverloads
    fun saveBytes(data: ByteArray, file: File, append: Boolean = false): Boolean {
        synchronized(this) {
            var success = false
            try {
                ensureParentDirs(file)
                // openOutputStream checks the parent folder again and throws when it can't be
                // made, which lands in the catch and gives false.
                writeBytesToFile(data, file, append)
                success = true
            } catch (e: Exception) {
                Logger4.e(e, "saveBytes($data, $file, $append)")
            }
            return success
        }
    }

    /**
     * Throws IOException unless file is an existing regular file. The input stream is closed here,
     * but output stays open for the caller.
     */
    @JvmOverloads
    fun copyFileToStream(file: File, output: OutputStream, listener: ReadListener? = null) {
        if (!isFileValid(file)) {
            throw IOException("Input file '$file' is not valid")
        }
        var inputStream: InputStream? = null
        try {
            inputStream = FileInputStream(file)
            StreamUtils.copy(inputStream, output, listener)
        } finally {
            if (inputStream != null) {
                IoUtils.closeQuietly(inputStream)
            }
        }
    }

    /**
     * Overwrites or appends through the same path as writeStream, so parent folders are made and
     * read-only targets are refused.
     */
    fun writeBytesToFile(data: ByteArray, path: File, append: Boolean) {
        writeStream(ByteArrayInputStream(data), path, append, null)
    }

    /**
     * Copies input into file and closes the file stream, even on failure. The input stream is not
     * closed here and stays with the caller.
     */
    @JvmOverloads
    fun writeStream(input: InputStream, file: File, append: Boolean = false, listener: ReadListener? = null) {
        var output: OutputStream? = null
        try {
            output = openOutputStream(file, append)
            StreamUtils.copy(input, output, listener)
        } finally {
            if (output != null) {
                IoUtils.closeQuietly(output)
            }
        }
    }

    /**
     * Copies src over dst, then checks the copy by comparing the HashUtils.hash values of both
     * files. A mismatch throws IOException and leaves dst in place. By default dst gets src's
     * modification time.
     */
    @JvmOverloads
    fun copyFile(src: File, dst: File, preserveDate: Boolean = true, listener: ReadListener? = null) {
        var output: OutputStream? = null
        try {
            output = openOutputStream(dst, false)
            copyFileToStream(src, output, listener)
            // Closing before the date and hash steps flushes the buffered stream, so the hash sees
            // every byte; nulling output keeps finally from closing it twice.
            output.close()
            output = null

            if (preserveDate) {
                dst.setLastModified(src.lastModified())
            }

            val srcHash = HashUtils.hash(src)
            val dstHash = HashUtils.hash(dst)

            if (srcHash != dstHash) {
                throw IOException(
                    "Input and output file hash does not match: $srcHash vs $dstHash"
                )
            }
        } finally {
            if (output != null) {
                IoUtils.closeQuietly(output)
            }
        }
    }

    /**
     * Default hooks copy every file and do nothing after a copy; subclasses override them to
     * filter or track files.
     */
    open class CopyCallback<T> {
        open fun shouldCopy(dir: T?, file: T?): Boolean {
            return true
        }

        open fun onCopied(src: T?, dst: T?) {
        }
    }

    /**
     * Copies the tree under source into targetDir, recursing into subfolders. Each subfolder is
     * created whatever the callback says, and only files are offered to shouldCopy. A source that
     * is not a directory copies nothing.
     */
    fun copyDirectory(source: File, targetDir: File, callback: CopyCallback<File> = CopyCallback()) {
        val files = listFiles(source)
        for (srcFile in files) {
            if (srcFile.isDirectory) {
                val targetFile = File(targetDir, srcFile.name)
                // Throws when a plain file already has the subfolder's name in the target.
                ensureDirectory(targetFile)
                copyDirectory(srcFile, targetFile, callback)
            } else {
                if (callback.shouldCopy(targetDir, srcFile)) {
                    val targetFile = File(targetDir, srcFile.name)
                    // createFile replaces an existing target with an empty file before the
                    // verified copy writes it.
                    createFile(targetFile)
                    copyFile(srcFile, targetFile)
                    callback.onCopied(srcFile, targetFile)
                }
            }
        }
    }

    /**
     * Moves a single file and throws when the source is missing or a directory, or when the
     * destination already exists.
     */
    fun moveFile(srcFile: File, destFile: File) {
        if (!fileExists(srcFile)) {
            throw FileNotFoundException("Source '$srcFile' does not exist")
        }
        if (srcFile.isDirectory) {
            throw IOException("Source '$srcFile' is a directory")
        }
        if (destFile.exists()) {
            throw IOException("Destination '$destFile' already exists")
        }
        if (destFile.isDirectory) {
            throw IOException("Destination '$destFile' is a directory")
        }

        // renameTo can fail, for example across file systems, so the fallback is a verified copy
        // followed by deleting the source.
        val rename = srcFile.renameTo(destFile)
        if (!rename) {
            copyFile(srcFile, destFile)
            if (!srcFile.delete()) {
                // The copy is removed again so that a failed move does not leave the file in both
                // places.
                deleteQuietly(destFile)
                throw IOException(
                    "Failed to delete original file '$srcFile' after copy to '$destFile'"
                )
            }
        }
    }

    /**
     * Returns true for null or a missing file, as nothing is left to delete. For a directory,
     * recursive decides whether the directory itself goes after its contents. Errors are logged
     * and give false.
     */
    fun deleteQuietly(file: File?, recursive: Boolean = true): Boolean {
        if (file == null || !fileExists(file)) {
            return true
        }
        var result = false
        try {
            result = if (file.isDirectory) deleteDirectory(file, recursive) else file.delete()
        } catch (e: Exception) {
            Logger4.e(e, "deleteQuietly($file)")
        }
        return result
    }

    fun deleteFile(file: File?): Boolean = deleteQuietly(file)

    @JvmOverloads
    fun deleteDirectory(directory: File?, recursive: Boolean = true): Boolean {
        // Refuses null, non-directories and symbolic links, so a link to a folder is never
        // followed into. If any child fails to delete it returns false and keeps the directory.
        if (directory == null ||
            !isDirectoryValid(directory) ||
            isSymlink(directory) ||
            !deleteChildren(directory)
        ) {
            return false
        }
        // With recursive false only the contents are removed; this is how deleteContents keeps the
        // folder.
        if (recursive) {
            if (!directory.delete()) {
                throw IOException("Unable to delete dir $directory")
            }
        }
        return true
    }

    /**
     * Keeps deleting after a failure, so as much as possible is removed, and reports false if any
     * entry stayed.
     */
    private fun deleteChildren(dir: File): Boolean {
        var result = true
        listFiles(dir).forEach {
            if (!deleteQuietly(it)) {
                result = false
            }
        }
        return result
    }

    /**
     * Renames dir to a sibling named by the current time in ms, then deletes that. The original
     * path is free once the rename succeeds, and a failed rename throws.
     */
    fun renameAndDelete(dir: File) {
        if (!isDirectoryValid(dir)) {
            return
        }
        val source = File(dir.parentFile, "" + System.currentTimeMillis())
        if (!dir.renameTo(source)) {
            throw IOException("Unable to rename dir $dir")
        }
        deleteDirectory(source)
    }

    /**
     * Walks dir (or a single file) and sums every regular file found under it into a new
     * FileStats.
     */
    fun getStats(dir: File): FileStats {
        val stats = FileStats()
        collectStats(dir, stats)
        return stats
    }

    /**
     * Recurses through listFiles, adding each file's length to totalSize, counting it and keeping
     * the longest as largestFile. An exception is logged and skips only that path.
     */
    private fun collectStats(path: File, stats: FileStats) {
        try {
            when {
                path.isDirectory && fileExists(path) ->
                    listFiles(path).forEach { f -> collectStats(f, stats) }
                path.isFile && fileExists(path) -> {
                    val pathSize = path.length()
                    stats.totalSize += pathSize
                    stats.fileCount++
                    stats.largestFile?.let {
                        // The length of the current largest file is read again from the disk on
                        // each comparison; on equal sizes the first one found stays.
                        if (pathSize > it.length()) {
                            stats.largestFile = path
                        }
                    } ?: run {
                        stats.largestFile = path
                    }
                }
            }
        } catch (e: Exception) {
            Logger4.e(e, "getMeta($path, $stats)")
        }
    }

    /** Size of the file or folder at [path] (see [getSize]). */
    fun getSize(path: String): Long = getSize(File(path))

    /**
     * Total bytes of all files under file, or the length of file when it is a regular file; 0 when
     * missing.
     */
    fun getSize(file: File): Long {
        val stats = getStats(file)
        return stats.totalSize
    }

    /**
     * Whole mebibytes, rounded down: 1572864 bytes give 1 and 1048575 give 0.
     */
    fun toMegabytes(byteCount: Long): Int = (byteCount / (1024L * 1024L)).toInt()

    private fun isWindows(): Boolean = separatorChar == '\\'

    /**
     * Determines whether the specified file is a Symbolic Link rather than an actual file.
     *
     * Will not return true if there is a Symbolic Link anywhere in the path,
     * only if the specific file is.
     *
     * @param file the file to check
     *
     * @return true if the file is a Symbolic Link
     *
     * @throws IOException if an IO error occurs while checking the file
     */
    fun isSymlink(file: File): Boolean {
        // Windows-style separators short-cut to false.
        if (isWindows()) {
            return false
        }
        if (file.parent != null) {
            // Canonicalizing the parent first removes links higher in the path, so a difference
            // left between canonical and absolute forms comes from the file itself.
            val fileInCanonicalDir = File(file.parentFile.canonicalFile, file.name)
            if (fileInCanonicalDir.canonicalFile != fileInCanonicalDir.absoluteFile) {
                return true
            }
        } else {
            if (file.canonicalFile != file.absoluteFile) {
                return true
            }
        }
        return false
    }

    /**
     * Number of existing ancestors up to the root: "/a/b" gives 2 (for "/a" and "/"). A missing
     * file gives -1.
     */
    fun countParents(file: File): Int {
        if (!fileExists(file)) {
            return -1
        }
        var child = file
        var counter = 0
        var parent = child.parentFile
        while (parent != null && fileExists(parent)) {
            child = parent
            parent = child.parentFile
            counter++
        }
        return counter
    }

    /**
     * Removes folders that are the same place on disk, keeping the first of each. Lists of fewer
     * than two come back as they are. Otherwise the result is a new list, and the dirs argument is
     * left empty.
     */
    fun makeDirectoriesUnique(dirs: ArrayList<File>): ArrayList<File> {
        if (dirs.size < 2) {
            return dirs
        }
        // First pass: canonical paths compared case-insensitively. An IOException from
        // canonicalPath leaves dirs as given and is only logged.
        val uniquePaths: MutableList<File> = ArrayList()
        try {
            dirs.forEach { file ->
                if (!uniquePaths.any {
                        it.canonicalPath.equals(file.canonicalPath, true)
                    }
                ) {
                    uniquePaths.add(file)
                }
            }
            dirs.clear()
            dirs.addAll(uniquePaths)
        } catch (e: IOException) {
            Logger4.e(e, "makeDirectoriesUnique()")
        }
        // Second pass: a random test file written into the head folder is looked for in every
        // remaining folder, which catches folders reached by different canonical paths.
        val checked: ArrayList<File> = ArrayList()
        while (dirs.size > 0) {
            val child = dirs.removeAt(0)
            val randomName = "" + System.currentTimeMillis()
            val testFile = File(child, randomName)
            checked.add(child)
            // The last folder needs no test, as nothing is left to compare it with.
            if (dirs.size == 0) {
                return checked
            }
            // Folders that can't be written are kept without testing, so their duplicates stay in
            // the list.
            if (isWritable(child)) {
                try {
                    val data = ByteArray(100)
                    Random().nextBytes(data)
                    saveBytes(data, testFile)
                    val hash = HashUtils.hash(testFile)
                    var i = dirs.size - 1
                    while (i >= 0) {
                        val parent = dirs[i]
                        val probe = File(parent, randomName)
                        // A same-named file with an equal hash means that folder shows the head
                        // folder's content, so it is dropped; iterating from the end keeps
                        // removeAt indexes valid.
                        if (probe.exists() && hash != null && hash == HashUtils.hash(probe)) {
                            Logger4.d("makeDirectoriesUnique(), duplicate dir:$parent")
                            dirs.removeAt(i)
                        }
                        i--
                    }
                } catch (e: Exception) {
                    Logger4.w(null, "makeDirectoriesUnique(), e: $e")
                } finally {
                    // The test file is removed even when writing or hashing failed.
                    deleteQuietly(testFile)
                }
            }
        }
        return checked
    }

    /**
     * Opens a buffered [FileOutputStream] for the specified path, checking and
     * creating the parent directory if it does not yet exist.
     *
     * @param   file the file to open for output
     * @param   append if `true`, then bytes will be added to the
     * end of the file rather than overwriting
     * @return a new buffered stream for the specified file
     * @throws  IOException if the file cannot be written to
     * @throws  IOException if a parent directory needs creating but that fails
     */
    private fun openOutputStream(file: File, append: Boolean): OutputStream {
        if (!ensureParentDirs(file)) {
            throw IOException("Destination '$file' directory cannot be created")
        } else if (file.exists() && !file.canWrite()) {
            throw IOException("Destination '$file' exists but is read-only")
        }
        // Buffered, so written bytes reach the file only after flush or close.
        return BufferedOutputStream(FileOutputStream(file, append))
    }

    /**
     * Totals filled in by collectStats: totalSize in bytes, fileCount of regular files, and
     * largestFile, which is null when no file was found.
     */
    class FileStats {
        var totalSize: Long = 0
        var fileCount: Int = 0
        var largestFile: File? = null
    }

    // THE SAME OPERATIONS UNDER THE NAMES OTHER CALLERS USE

    val instance: FileUtils2
        get() = this

    fun exists(file: File?): Boolean = fileExists(file)

    fun exists(filePath: String): Boolean = pathExists(filePath)

    fun isValidFile(file: File?): Boolean = isFileValid(file)

    /** [dir] is a usable directory: made when missing, and writable. */
    fun isValidDir(dir: File?): Boolean = ensureDir(dir) && isWritable(dir)

    fun isExistingDirectory(dir: File?): Boolean = isDirectoryValid(dir)

    /** A map's file: an existing file or directory. */
    fun isMapFile(file: File?): Boolean = fileExists(file)

    fun isMapDirectory(file: File?): Boolean = isDirectoryValid(file)

    /** Number of names in the absolute path of [file] ("/a/b" is 2). */
    fun getPathDepth(file: File): Int = file.absolutePath.split(File.separatorChar).count { it.isNotEmpty() }

    /**
     * Unlike resolve, blank names are not skipped.
     */
    fun joinPath(root: File, vararg names: String): File = names.fold(root) { dir, name -> File(dir, name) }

    /** The first [count] bytes of [file] (fewer when the file is shorter). */
    fun readFirstBytes(file: File, count: Int): ByteArray = file.inputStream().use { input ->
        val buffer = ByteArray(count)
        // A single read may return fewer bytes than asked, so reading repeats until count bytes
        // arrive or the stream ends; copyOf then trims the buffer.
        var read = 0
        while (read < count) {
            val n = input.read(buffer, read, count - read)
            if (n < 0) break
            read += n
        }
        buffer.copyOf(read)
    }

    /**
     * Only the first char changes, to title case: "hello world" gives "Hello world".
     */
    fun capitalize(text: String): String = text.replaceFirstChar { it.titlecase() }

    /** [files] without repeats of the same absolute path, in their first order. */
    fun removeDuplicates(files: List<File>): MutableList<File> = files.distinctBy { it.absolutePath }.toMutableList()

    /**
     * Null-tolerant check of the read permission.
     */
    fun canRead(file: File?): Boolean = file != null && file.canRead()

    fun extension(filePath: String): String = getExtension(filePath)

    fun fileName(filePath: String): String = getFileName(filePath)

    fun mkdirs(dir: File?): Boolean = ensureDir(dir)

    fun createParentDirs(file: File?): Boolean = ensureParentDirs(file)

    @JvmOverloads
    fun delete(file: File?, recursive: Boolean = true): Boolean = deleteQuietly(file, recursive)

    fun removeFile(file: File?): Boolean = deleteFile(file)

    /** Same as [listFiles]: the entries of the folder [dir]. */
    fun filesOf(dir: File): Array<File> = listFiles(dir)

    fun read(file: File): ByteArray? = readBytes(file)

    fun readFile(file: File): ByteArray? = readBytes(file)

    fun write(data: ByteArray, file: File): Boolean = saveBytes(data, file)

    fun write(input: InputStream, file: File) = writeStream(input, file)

    fun writeBytes(data: ByteArray, file: File): Boolean = saveBytes(data, file)

    fun copy(src: File, dst: File) = copyFile(src, dst)

    fun copy(file: File, output: OutputStream) = copyFileToStream(file, output)

    fun copy(input: InputStream, file: File) = writeStream(input, file)

    /** Creates the directory [dir] with its parents; true when it exists afterwards. */
    fun createDirs(dir: File?): Boolean = ensureDir(dir)

    /** Creates the parent directories of [file], so the file can be written. */
    fun prepareFile(file: File): Boolean = ensureParentDirs(file)

    /** Stream that reads [file]. */
    fun openInput(file: File): InputStream = java.io.FileInputStream(file)

    /**
     * [name] made usable as a file name: characters that file systems refuse (\\ / : * ? " < > |
     * and control characters) become '_', and surrounding spaces and dots are dropped.
     */
    fun getValidFileName(name: String): String {
        // Example: "  a:b?. " becomes "  a_b_. ", then "a_b_." after trimming spaces and "a_b_"
        // after trimming dots. A name that ends empty becomes "_".
        val cleaned = name.map { c -> if (c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0) '_' else c }
                .joinToString("").trim().trim('.')
        return if (cleaned.isEmpty()) "_" else cleaned
    }

    /** Delete everything in the directory [dir] and keep the directory. */
    fun deleteContents(dir: File?): Boolean = deleteDirectory(dir, false)

    /**
     * Delete the files in the directory [dir]; its subdirectories go too when [recursive] is set.
     */
    fun clear(dir: File, recursive: Boolean): Boolean {
        // Files are deleted directly, and subfolders are removed whole through deleteQuietly only
        // when recursive. A failure does not stop the loop but makes the result false.
        var result = true
        listFiles(dir).forEach {
            if (it.isDirectory) {
                if (recursive && !deleteQuietly(it)) result = false
            } else if (!it.delete()) {
                result = false
            }
        }
        return result
    }

    fun getFileExtension(fileName: String): String = getExtension(fileName)

    fun createDirectory(dir: File?): Boolean = ensureDir(dir)

    fun copyToStream(file: File, output: OutputStream) = copyFileToStream(file, output)

    fun copyStream(input: InputStream, file: File) = writeStream(input, file)

    /**
     * Empty the directory [dir]; with [removeDir] the directory itself goes too.
     */
    fun prepareDirectory(dir: File, removeDir: Boolean): Boolean =
            if (removeDir) deleteDirectory(dir, true) else deleteContents(dir)

    /** Shown names of modes and values named by a string resource of the app. */
    object Labels {
        /**
         * Text of the string named [name] (the name itself when there is none), with a capital
         * first letter when [capitalize].
         */
        @JvmStatic
        fun getLocalized(name: String, capitalize: Boolean): String =
            if (capitalize) ResourceUtils.formatStyleName(name) else ResourceUtils.getStringByName(name)
    }

    /** Same as [isFileValid]. */
    fun isValid(file: File?): Boolean = isFileValid(file)

    /** A safe file name of [name] (see [sanitizeName]), transliterated when [transliterate]. */
    fun toSafeName(name: String, transliterate: Boolean): String = sanitizeName(name, transliterate)

    /** Export target that is the folder [dir] of the file system. */
    fun fromFile(dir: File): ExportParams = ExportParams(ExportParams.MODE_DIR, dir.absolutePath)

    /** Make the directory [dir] empty (see [prepareDirectory]) and existing. */
    fun createDir(dir: File, removeDir: Boolean): Boolean {
        // The result of emptying is not checked; only whether dir exists as a directory afterwards
        // decides the answer.
        prepareDirectory(dir, removeDir)
        return ensureDir(dir)
    }

    /** Files of the extension [extension] in [dir] and its subdirectories. */
    fun listFiles(dir: File, extension: String): List<File> =
        dir.walkTopDown().filter { it.isFile && getExtension(it.name).equals(extension, true) }.toList()

    /** Same as [copyDirectory]: the content of [source] into [targetDir]. */
    fun copyDir(source: File, targetDir: File) = copyDirectory(source, targetDir)
}
