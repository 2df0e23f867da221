package o

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * Helper methods to use ZIP files.
 */
object ZipReader {
    /**
     * Reads all files from a ZIP file and calls the [callback] with each
     * entry and its [InputStream].
     */
    fun read(file: File, callback: (ZipEntry, InputStream) -> Unit) = file.inputStream().use { read(it, callback) }

    /**
     * Reads all files from a [stream] which should represent a ZIP file and
     * calls the [callback] with each entry and its [InputStream].
     */
    fun read(stream: InputStream, callback: (ZipEntry, InputStream) -> Unit) {
        // The ZipInputStream is not closed here, so the caller's stream stays open until the
        // caller closes it.
        val inputStream = ZipInputStream(BufferedInputStream(stream))
        while (true) {
            // A null entry ends the loop. The callback gets the same stream, positioned at this
            // entry's data, and must read it before the next entry is requested.
            callback(inputStream.nextEntry ?: break, inputStream)
        }
    }

    /**
     * Returns an open [InputStream] to read the entry [name] in the ZIP [stream].
     */
    fun getEntry(stream: InputStream, name: String): InputStream? {
        val zis = ZipInputStream(BufferedInputStream(stream))
        var entry = zis.nextEntry
        while (entry != null) {
            if (entry.name.sameAs(name)) {
                break
            }
            entry = zis.nextEntry
        }
        if (entry == null) {
            logMessage("getEntry($stream, $name), entry not found")
            return null
        }
        // The returned stream is positioned at the matching entry's data. Closing it also closes
        // the caller's stream.
        return zis
    }

    /**
     * Extracts an [stream] pointing to a ZIP file to the [destination] folder.
     */
    fun extractTo(stream: InputStream, destination: File) {
        read(stream) { z, zis ->
            val extractedFile = FileUtils.getFile(destination, *z.name.split("/").toMutableList().toTypedArray())
            if (!isInside(destination, extractedFile)) {
                logMessage("extractTo($stream, $destination), entry ${z.name} is outside the destination")
                // This returns only from the lambda, so extraction goes on with the next entry.
                return@read
            }
            if (z.isDirectory) {
                FileUtils.createDirectory(extractedFile)
            } else {
                FileUtils.prepareFile(extractedFile)
                FileUtils.writeToFile(zis, extractedFile)
            }
        }
    }

    /** Same as [read] on the ZIP file [file]. */
    fun forEachEntry(file: File, callback: (ZipEntry, InputStream) -> Unit) = read(file, callback)

    /** Same as [read] on the ZIP [stream]. */
    fun forEachStreamEntry(stream: InputStream, callback: (ZipEntry, InputStream) -> Unit) = read(stream, callback)

    /** Same as [getEntry]. */
    fun openEntry(stream: InputStream, name: String): InputStream? = getEntry(stream, name)

    /** Same as [extractTo]. */
    fun extract(stream: InputStream, destination: File) = extractTo(stream, destination)

    private fun logMessage(msg: String) = DebugLog.write(msg)

    private fun isInside(base: File, file: File): Boolean {
        // Canonical paths resolve ".." and symlinks. Path.startsWith compares whole components, so
        // "/dest2/x" is not inside "/dest".
        val basePath = base.canonicalFile.toPath()
        return file.canonicalFile.toPath().startsWith(basePath)
    }
}
