package common
import o.FileUtils
import o.StringUtils

import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import app.Logger4
import o.CloseQuietly
import o.FileEntry as FileHandle

/**
 * Class that contains common methods for zip manipulation
 */
object ZipUtils {
    /**
     * Check if zip or kmz is zip archive
     *
     * @param parent input file
     * @return <code>true</code> if it is archive or <code>false</code> in case that is not
     */
    fun isArchive(parent: FileHandle?): Boolean {
        // Never set to true, so any path reaching the end reports "not an archive".
        var `is` = false
        // null do nothing
        if (parent == null) {
            return false
        }

        // if file not exists do nothing
        if (!parent.exists()) {
            return false
        }

        // check extension
        val ext = FileUtils.extension(parent.path())
        // A matching extension is accepted without opening the file, so a broken .zip or .kmz
        // still returns true.
        if (StringUtils.isEqual(ext, "zip")
                || StringUtils.isEqual(ext, "kmz")) {
            return true
        }

        // basic check of file format
        var zis: ZipInputStream? = null
        try {
            zis = ZipInputStream(parent.openInputStream() as InputStream)

            // One readable entry is enough. A valid archive with no entries falls through and
            // returns false.
            if (zis.nextEntry != null) {
                // if there is at least one entry, consider that it is zip archive
                return true
            }
        } catch (ex: Exception) {
            var logw = LogCategory.default
            // Failures are logged only when the current level allows ERROR, and are never
            // rethrown.
            if (logw.minPriority.priority <= LogLevel.ERROR.priority) {
                var logm = Logger4
                var logd = LogFormatter.format(logw, null)
                logm.e(ex, logd, "isArchive($parent), checking zip")
            }
        } finally {
            // Runs on the early return too, so the stream is closed on every path.
            if (zis != null) {
                CloseQuietly.close(zis)
            }
        }
        return `is`
    }

    /**
     * Get list of files contained within zip/kmz
     *
     * @param parent zip/kmz file
     * @return do not return null but instead of it return empty list
     */
    fun getFiles(parent: FileHandle?): List<String> {
        val list = ArrayList<String>()

        // do not search for forbidden files
        if (!isArchive(parent)) {
            return list
        }

        // get stream of file
        var zis: ZipInputStream? = null

        try {
            // isArchive returned true, so parent is non-null here. This path also needs
            // AppHolder.application to be set.
            zis = ZipInputStream(parent!!.openStream(AppHolder.application) as InputStream)

            // iterate entries
            var ze: ZipEntry?
            while (true) {
                ze = zis.getNextEntry()
                if (ze == null) {
                    break
                }

                // Directories are left out. Names are full entry paths as stored in the archive.
                if (!ze.isDirectory) {
                    list.add(ze.name)
                }

                // close entry
                zis.closeEntry()
            }
        } catch (ex: Exception) {
            // Entries read before the failure stay in the returned list, so a partial list is
            // possible.
            var logw = LogCategory.default
            if (logw.minPriority.priority <= LogLevel.ERROR.priority) {
                var logm = Logger4
                var logd = LogFormatter.format(logw, null)
                logm.e(ex, logd, "getFiles($parent)")
            }
        } finally {
            if (zis != null) {
                CloseQuietly.close(zis)
            }
        }
        return list
    }
}
