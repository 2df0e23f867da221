package app

import o.AppContext

import android.app.Activity
import android.content.Context
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.data.dataStorage.StorageException
import com.dradenia.locus.features.tasksQueue.actions.ActionUploadStorage
import java.io.File
import java.io.IOException
import java.security.InvalidParameterException
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Delegate class for external GIS files export.
 */
class GisExportDelegate(private val output: ExportOutput) {

    // export directory
    private val exportDir: File

    // factory for saving data
    private var factory: ExportFactory? = null

    init {
        val sourceId = output.sourceId()
        // A zero source id means no storage factory is used and run() moves the files into the
        // local output directory instead.
        if (sourceId != 0) {
            val prefix = ExportFactory.fromSourceId(sourceId) ?: throw InvalidParameterException(
                "Source '${sourceId}', not supported"
            )
            // check if protocol is linked (available)
            if (prefix.info().requiresLink() && !prefix.info().linked()) {
                throw StorageException("Factory $prefix is not linked")
            }
            factory = prefix
        }

        // prepare export directory
        exportDir = AppDirectories.getDirectory(AppDirectories.DirType.EXPORT_GIS)
        // Leftovers from an earlier export would otherwise be uploaded, moved or zipped along with
        // this one. The directory is then made to exist again and checked for write access.
        FileUtils2.deleteFile(exportDir, false)
        FileUtils2.prepareDirectory(exportDir)
        if (!StorageAccess.isWritable(FileHandle(exportDir))) {
            throw IOException("Directory '$exportDir' is not writable")
        }
    }

    fun directory(): File {
        return exportDir
    }

    /**
     * Hand exported files to the storage factory, or move them to the output directory.
     */
    fun run() {
        // if factory is not null, save files in export directory to it, otherwise
        // make as usual, just move
        if (factory != null) {
            // run saving
            val files = listOf(FileHandle(exportDir))
            // The whole export directory is passed as one handle. Existing remote files are
            // overwritten, and the local copies are deleted after upload.
            ActionUploadStorage(output, files = files, overwrite = true, deleteSourceData = true).executeOld()
        } else {
            // move or copy files to local storage
            val files = exportDir.listFiles()
            val outputDir = FileHandle(output.outputDir()).path()
            // listFiles() returns null when the directory cannot be listed, so nothing is moved.
            files?.forEach { source ->
                if (source.isFile) {
                    val target = File(outputDir, source.name)
                    // The existing target is removed first so that the move replaces a file with
                    // the same name.
                    FileUtils2.deleteFile(target)
                    FileUtils2.moveFile(source, target)
                } else if (source.isDirectory) {
                    // Subdirectories are copied rather than moved, so they stay in the export
                    // directory.
                    FileUtils2.copyDirectory(source, File(outputDir, source.name))
                }
            }

            // mark that we need to scan directory
            MediaScanUtils.scanFiles(AppContext.get() as Context, arrayOf(outputDir))
        }
    }

    /**
     * Prepare data for external share.
     * @param activity activity required
     * @param requestName name of request, without extension and path
     */
    fun collectShareFiles(activity: ActivityHost, requestName: String) {
        // check if directory contains data to share
        val files = exportDir.listFiles() ?: emptyArray()
        // An empty export directory only logs a warning and notifies the user; nothing is shared.
        if (files.isEmpty()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "shareExportResult(), no data to share found")
            }

            // also show to user
            UserNotifier.show(R.string.no_valid_data)
            return
        }

        // if single, just send it, otherwise in list
        val filesShare = ArrayList<File>()
        files.forEach {
            collectFiles(filesShare, it)
        }
        // Only directories without any files were found.
        if (filesShare.size == 0) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logger, null),
                    "shareExportResult(), no data to share found after iteration"
                )
            }

            // also show to user
            UserNotifier.show(R.string.no_valid_data)
            return
        } else if (filesShare.size == 1) {
            // ok, share as single file
            FileSharer.show(activity as Activity, filesShare.first())
            return
        }

        // put all files to ZIP and share at once
        var fileName = requestName
        // A blank name falls back to the current time in milliseconds, for example
        // "1700000000123.zip".
        if (fileName.isBlank()) {
            fileName = "${System.currentTimeMillis()}"
        }
        fileName += ".zip"

        // create shared zip file
        val fileOut = File(AppDirectories.getDirectory(AppDirectories.DirType.TEMP), fileName)
        // Drops a stale zip with the same name left in the temp directory.
        FileUtils2.deleteFile(fileOut)

        // zip all files and share zip file
        UtilsZip.zip(exportDir, fileOut)
        FileSharer.show(activity as Activity, fileOut)
    }

    // recursively collect all files
    private fun collectFiles(data: ArrayList<File>, file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                collectFiles(data, it)
            }
        } else if (file.isFile) {
            data.add(file)
        }
    }

    /**
     * Check if any file with provided name already exists.
     */
    fun exists(fileName: String): Boolean {
        val fileOut = File(exportDir, fileName)
        return if (factory != null) {
            factory!!.check(output, FileHandle(fileOut)).exists()
        } else {
            // Only the last name segment is checked in the output directory, so any path inside
            // fileName is ignored.
            FileUtils2.existsFile(File(output.outputDir(), fileOut.name))
        }
    }
}
