package o

import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import java.io.File
import app.Logger4

/**
 * Base class for all file exporters.
 */
abstract class FileExporter : ExportBase() {

    companion object {

        /**
         * Check if FileExport object is correctly initialized.
         */
        private fun isFileExportReady(f: FileExport?): Boolean {
            // A null result and a result that is not ready both count as failure. The warning is
            // logged only when the log level allows WARN.
            if (f == null || !f.isReady) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "isFileExportReady(), problem with FileExport init!")
                }
                return false
            }

            return true
        }
    }

    /**
     * Get detail information about file name that will be generated with provided parameters.
     *
     * @param s      initial name
     * @param e      export parameters
     * @param fList  optional list of files that are already present
     * @return initialized FileExport object
     * @throws InvalidResultException if FileExport object can't be created
     */
    @Throws(InvalidResultException::class)
    fun getFileExport(s: String, e: ExportParams, fList: List<String> = listOf()): FileExport {
        // generate file name
        var overwriteState = AppHolder.instance.exportOverwrite().value
        // The overwrite setting is read once per call, and it may be turned off below for this
        // call only.
        var fileName = getFileName(e, s, overwriteState)

        // check, if transformed name exists already
        if (overwriteState) {
            // Only the name part of each listed path is compared with the generated name.
            fList.find { file -> File(file).name == fileName }?.let {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logger, null),
                        "getFileExport($s, $e, ${fList.joinToString()}), generated '$fileName' already exists, creating new with disabled overwrite"
                    )
                }

                // The generated name is already taken in fList, so it is rebuilt with overwrite
                // disabled instead of reusing that name.
                overwriteState = false
                fileName = getFileName(e, s, overwriteState)
            }
        }

        // create FileExport object
        val f = createFile(fileName, e)
        // An unusable FileExport is never returned; the caller gets InvalidResultException
        // instead.
        if (!isFileExportReady(f)) {
            throw InvalidResultException(
                ErrorResult.create(
                    12590,
                    message = "Problem with creating '$fileName'"
                )
            )
        }
        return f
    }

    /**
     * Generate final file name with all possible modifications.
     *
     * @param s initial name
     * @return final file name
     */
    private fun getFileName(e: ExportParams, s: String, isOverwrite: Boolean): String {
        val rootFolder = RootFolder(e.output().folder)
        val fullPath = FileNaming.buildPath(rootFolder.indent()!!, s, fileExtension, isOverwrite)
        // Only the name is returned and the folder is dropped; createFile receives just this name.
        return File(fullPath).name
    }

    /**
     * Export single track into given file.
     *
     * @param track track to save
     * @param file FileExport element
     * @param parameters export parameters
     */
    fun exportTrack(track: TrackRecord, file: FileExport, parameters: ExportParams) {
        try {
            // get write data
            val data: String = if (parameters.isTemplate && parameters.settings().value.let { it == 0 || it == 1 }) {
                TrackTextBuilder.read(track, "black", false)
            } else {
                CoursePointUtils.read(track)
            }

            // save data
            file.write(track.outputName(), data, track)
        } catch (e: Exception) {
            // Any failure while building or writing the data is logged and passed on, so the
            // caller learns that the track was not written.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "exportTrack($track, $file)")
            }
            throw e
        }
    }

    /**
     * Create FileExport object for given file name.
     *
     * @return instance of FileExport class
     */
    protected abstract fun createFile(name: String, e: ExportParams): FileExport

    /**
     * Get file extension (without dot like "gpx", ...).
     *
     * @return file extension
     */
    abstract val fileExtension: String?
}
