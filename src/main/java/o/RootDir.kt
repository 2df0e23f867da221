/*
 * Describes one storage root directory for display: it records the absolute path, whether the
 * directory exists and whether it equals the app's current root, and lazily gathers size, file
 * count and free space from a single file-info lookup. The display name and relative path both
 * classify the path as internal, SD card or private storage.
 */
package o

import com.dradenia.locus.core.R
import java.io.File

class RootDir(
    val dir: File
) {

    private val path = dir.absolutePath

    private val exists = FileUtils2.exists(dir)

    /**
     * Compared once at construction, so a later change of the current root is not reflected here.
     */
    val isActive = AppContext.directories.currentRootDir == dir

    /**
     * The info lookup runs at most once, on the first read of totalSize, fileCount, file or
     * fileLength.
     */
    private val fileInfoLazy = lazy { FileUtils2.info(dir) }

    private val info: FileUtils2.FileInfo by fileInfoLazy

    private val totalSizeLazy = lazy { info.size }

    val totalSize by totalSizeLazy

    private val fileCountLazy = lazy { info.count }

    val fileCount by fileCountLazy

    private val fileLazy = lazy { info.file }

    val file by fileLazy

    private val fileLengthLazy = lazy {
        // -1 when the info holds no file.
        info.file?.length() ?: -1
    }

    val fileLength by fileLengthLazy

    private val freeSpaceLazy = lazy {
        // Free space is measured on the parent directory, with -1 when there is no parent.
        dir.parentFile?.let { dirP ->
            Format.freeSpace(dirP)
        } ?: -1
    }

    val freeSpace by freeSpaceLazy

    /**
     * Get display name of given item
     */
    fun getDisplayName(): String {
        // check internal storage
        if (isInInternal) {
            return if (isInPrivate) {
                Res.getString(R.string.filesystem_root_internal_storage_private)
            } else {
                Res.getString(R.string.filesystem_root_internal_memory)
            }
        }

        // check external storage
        if (isInSdCard) {
            return if (isInPrivate) {
                Res.getString(R.string.filesystem_root_sd_card_private)
            } else {
                Res.getString(R.string.filesystem_root_sd_card)
            }
        }

        // something else
        return path
    }

    val isInInternal: Boolean
        get() = Formatter.isInternal(path)

    val isInSdCard: Boolean
        get() = Formatter.isSdCard(path)

    val isInPrivate: Boolean
        get() = Formatter.isPrivate(path)

    fun getRelativePath(): String {
        return when {
            // Drops the 8-character prefix, so "/sdcard/maps" gives "maps"; the next case drops 20
            // characters the same way.
            path.startsWith("/sdcard/", true) -> path.substring(8)
            path.startsWith("/storage/emulated/0/", true) -> path.substring(20)
            isInSdCard -> path.substring(19)
            else -> ""
        }
    }

    override fun toString(): String {
        return "RootDir(" +
                "dir=${dir.absolutePath}, " +
                "exists=$exists, " +
                "isActive=$isActive, " +
                "inInternal=$isInInternal, " +
                "inSdCard=$isInSdCard, " +
                "inPrivate=$isInPrivate)"
    }
}
