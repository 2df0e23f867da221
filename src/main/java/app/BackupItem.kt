/*
 * Defines the base class for one part of a zip backup: each subclass chooses which entry names it
 * accepts, writes its files into a ZipOutputStream and restores entries from a ZipInputStream.
 * backupDirectory walks a folder recursively and passes each regular file to backupFile. Entry
 * names are paths relative to the data directory, so restoring can rebuild the same layout under a
 * different root. restoreFile and saveStream consume whatever zip entry the stream is currently
 * positioned on.
 */
package app
import o.StringUtils
import o.FileUtils2
import o.FileUtils2 as FileOperations
import o.PreferencesBackup
import o.StreamUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import o.LogCategory
import o.LogFormatter
import o.LogLevel

abstract class BackupItem {
    open val label: String = ""
    open val kind: BackupCategory = BackupCategory.VARIOUS
    abstract fun accepts(entries: MutableList<String>): Boolean
    abstract fun sizeLimit(): Long
    abstract fun describe(): String
    @Throws(IOException::class)
    abstract fun backup(stream: ZipOutputStream, parent: File): Boolean
    open fun canRestore(mediaDirectory: File): Boolean = true
    abstract fun restoreEntry(stream: ZipInputStream, dataDirectory: File, entry: String): Boolean

    // Hidden files (names starting with ".") are skipped unless includeHidden is set
    @Throws(IOException::class)
    protected fun backupFile(stream: ZipOutputStream, dataDirectory: File, entryName: String, includeHidden: Boolean = false): Boolean {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "backupFile($stream, $dataDirectory, $entryName)")
        }
        val toBackup = File(dataDirectory, entryName)
        // A missing file returns true rather than false, so one absent file does not abort the
        // whole backup.
        if (!toBackup.exists()) {
            val missingLogger = LogCategory.default
            if (missingLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(missingLogger, null),
                    "backupFile($stream, $dataDirectory, $entryName), cannot perform backup of file, don't exists"
                )
            }
            return true
        }

        if (!includeHidden && toBackup.name.startsWith(".")) {
            return true
        }

        // The relative entryName is stored unchanged, so on restore it resolves back under
        // whichever data directory is given.
        stream.putNextEntry(ZipEntry(entryName))
        FileUtils2.copy(toBackup, stream)
        stream.closeEntry()

        return true
    }

    @Throws(IOException::class)
    protected fun backupDirectory(stream: ZipOutputStream, dataDirectory: File, entryName: String): Boolean {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "backupDirectory($stream, $dataDirectory, $entryName)")
        }
        val toBackup = File(dataDirectory, entryName)
        // Returns true when the folder cannot be listed or holds nothing, so empty folders get no
        // zip entry at all.
        return toBackup.listFiles()?.takeIf { it.isNotEmpty() }?.let { files ->
            files.forEach { child ->
                // Entry names are relative to the data directory
                var childEntryName = child.absolutePath.substring(dataDirectory.absolutePath.length)
                if (childEntryName.startsWith("/")) {
                    childEntryName = childEntryName.substring(1)
                }

                if (child.isFile) {
                    // Files found during the walk use the default includeHidden of false, so
                    // hidden files inside folders are never written.
                    if (!backupFile(stream, dataDirectory, childEntryName)) {
                        return false
                    }
                } else if (child.isDirectory) {
                    if (!backupDirectory(stream, dataDirectory, childEntryName)) {
                        return false
                    }
                }
            }
            return true
        } ?: true

    }

    /**
     * Creates the parent folders and deletes any old copy before writing the bytes of the current
     * entry to targetFile.
     */
    protected fun restoreFile(stream: ZipInputStream, targetFile: File) {
        FileUtils2.ensureDirectory(targetFile.parentFile)
        FileOperations.delete(targetFile)
        FileUtils2.write(stream, targetFile)
    }

    protected fun saveStream(stream: ZipInputStream) {
        // Reads the whole current entry into memory, then hands the bytes to
        // PreferencesBackup.save.
        val baos = ByteArrayOutputStream()
        StreamUtils.copy(stream, baos)
        PreferencesBackup.save(baos.toByteArray())
    }

    companion object {
        /**
         * True if any entry satisfies StringUtils.matches with the given pattern. An empty list
         * gives false, and so does anyStartsWith.
         */
        fun anyMatches(list: MutableList<String>, matching: String): Boolean {
            return list.any { entry -> StringUtils.matches(entry, matching) }
        }

        fun anyStartsWith(list: MutableList<String>, startingWith: String): Boolean {
            return list.any { entry -> entry.startsWith(startingWith) }
        }
    }

    /** Type of content this item holds, `null` if it is of none. */
    open val contentType: BackupManager.ContentType? get() = null

    /** `true` if the content of this item is one of [types]. */
    fun isIncludedIn(types: List<BackupManager.ContentType>): Boolean = contentType in types

    /** Group of this item. */
    fun category(): BackupCategory = kind
}
