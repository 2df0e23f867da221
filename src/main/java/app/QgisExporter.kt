package app
import o.ResourceUtils

import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import java.io.File
import o.ErrorResult
import o.AppDirs
import o.FileUtils2
import o.ProjectSource
import o.QgisError as QgisExportError
import android.content.Intent
import androidx.core.content.FileProvider
import o.AppContext

class QgisExporter @Throws(java.io.IOException::class, ClassNotFoundException::class) constructor(
        private val args: ProjectSource
) {

    /**
     * Generator of the QGIS project file.
     */
    private val projectGenerator = QgsProjectGenerator(
            config = args
    )

    /**
     * Run QGIS export itself.
     *
     * @param dateSdf path to the output directory
     * @param fileName base file name for resulting ZIP file
     * @param saveToUser keep the ZIP in the output directory, otherwise it is created in the
     * temporary directory and shared
     */
    fun export(dateSdf: String, fileName: String, saveToUser: Boolean): ErrorResult {

        // directory of the exported files
        val mainDir = File(dateSdf)
        // Holds the top-level entries to compress. The resources directory goes in as a single
        // entry, not file by file.
        val filesForZip = ArrayList<File>()
        try {
            // generate QGIS project
            args.prepare()
            // A null project file ends the export with a generation error before anything else is
            // copied.
            filesForZip.add(projectGenerator.generate(mainDir)
                    ?: return QgisExportError.QGIS_QGS_GENERATION_FAILED.toResult())

            // copy content of the resources directory
            val ruDir = args.resourcesDir()
            val drawTile: Array<File> = FileUtils2.listFiles(ruDir)
            // An empty resources directory adds no entry to the ZIP and creates no directory.
            if (drawTile.isNotEmpty()) {
                val dir = File(mainDir, ruDir.name)
                filesForZip.add(dir)
                drawTile.forEach { file ->
                    FileUtils2.copyFile(file, File(dir, file.name))
                }
            }

            // copy QGIS DB
            val qgisDb = ProjectSource.databaseFile(args.databaseSource())
            val dbFile = File(mainDir, qgisDb.name)
            FileUtils2.copyFile(qgisDb, dbFile)
            filesForZip.add(dbFile)

            // store data into QGIS DB
            try {
                // DB failures return their own error. Any other exception in the outer block maps
                // to QGIS_IO_ERROR.
                val dbMgr = SpatialiteTableFixer(dbFile, args)
                dbMgr.execute()
            } catch (e: Exception) {
                Logger4.e(e, "Error manipulating with QGIS DB file")
                return QgisExportError.QGIS_DB_MANIPULATION_ERROR.toResult()
            }

            // compress to ZIP
            val zipFile = if (saveToUser) {
                // Saved exports are written into the output directory, while shared ones go to the
                // temporary directory.
                File(dateSdf, "$fileName.zip")
            } else {
                val temp = AppDirs.getDirCache(AppDirs.CacheDir.TEMP)
                File(temp, "$fileName.zip")
            }
            UtilsZip.zipFiles(
                    filesForZip.toTypedArray(),
                    zipFile,
                    util.EntryNameMappers.IDENTITY,
                    9)

            // Generated files are deleted only on the saved path. The shared path leaves them in
            // place and returns the share result.
            val result = if (saveToUser) {
                // clear generated files
                filesForZip.forEach { file ->
                    FileUtils2.deleteFile(file)
                }

                // export was done successfully
                ErrorResult.success()
            } else {
                // share exported ZIP
                shareFile(
                        zipFile, ResourceUtils.format(com.dradenia.locus.core.gis.R.string.export_x_finished, mainDir.absolutePath))
            }

            // return result
            return result

        } catch (e: Exception) {
            Logger4.e(e, "IO error during QGIS export")
            return QgisExportError.QGIS_IO_ERROR.toResult()
        }
    }

    companion object {

        /** Offers [file] to other apps (a chooser of the apps that take it) with [message]. */
        fun shareFile(file: File, message: String): ErrorResult {
            return try {
                val context = AppContext.get()
                val send = Intent(Intent.ACTION_SEND)
                        .setType("application/zip")
                        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName + ".provider", file))
                        .putExtra(Intent.EXTRA_TEXT, message)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, null)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                ErrorResult.success(message)
            } catch (e: Exception) {
                Logger4.e(e, "shareFile($file)")
                QgisExportError.QGIS_IO_ERROR.toResult()
            }
        }
    }
}
