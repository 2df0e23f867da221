/*
 * Exports the current job's features to a folder under the output directory and reports the
 * outcome as an ErrorResult. export prepares the target file, rejects params without a format, and
 * hands off to exportFeatures. exportFeatures collects items through collectItems, validates them
 * with ExportValidator and writes them with ExportWriter. On success, finalizeFolder runs either
 * on the target itself or on each of its entries, depending on a setting.
 */
package o

import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import com.dradenia.locus.core.gis.R
import java.io.File
import app.Logger4

class FileExporter(source: ExportSource, targetDir: File) : ExportBase(source, targetDir) {

    @Throws(InvalidResultException::class)
    fun export(e: ExportParams,
               fileName: String = FileUtils2.createName(e.folderName()),
               dirName: String = FileUtils2.createName(e.folderName()),
               splitPoints: Int = e.format()?.id() ?: 0,
               ep: ExportSource.ExportProgress): ErrorResult {
        // This runs before the format check, so the target is prepared even when export then
        // returns 20012.
        val targetDir = File(outputDirectory().absolutePath, fileName).also { FileUtils2.prepareFile(it) }

        // validate inserted data to export
        if (e.format() == null) {
            Logger4.w("export($e, $fileName, $splitPoints, $ep), invalid source parameters")
            return ErrorResult.create(20012)
        }

        // prepare features
        val fi = jobProvider().job()

        // export data
        val er = exportFeatures(fi, e, targetDir, dirName, ep, splitPoints)
        if (er.isSuccess) {
            // When the setting is off, each entry directly inside the target is finalized instead;
            // if listFiles returns null, none are.
            if (Settings.getBool(R.bool.param_export_subfolder_by_layer)) {
                finalizeFolder(targetDir)
            } else {
                targetDir.listFiles()?.forEach {
                    finalizeFolder(it)
                }
            }
        }

        // and return result
        return er
    }

    @Throws(InvalidResultException::class)
    private fun exportFeatures(fi: ExportJob, e: ExportParams, targetDir: File, name: String,
                               ei: ExportSource.ExportProgress, splitPoints: Int): ErrorResult {
        Logger4.d("exportFeatures($e, $targetDir, $name, $ei, $splitPoints)")

        // prepare list of items served for export
        val items = mutableListOf<ExportItem>()

        // read data and validate
        collectItems(e, splitPoints, ei) { _, item ->
            items.add(item)
        }

        // The !! depends on export having already returned when the format is null.
        val er = ExportValidator(fi, e, e.format()!!.id(), items).validate()
        // A result with code 20056 does not stop the export; any other failure is returned before
        // anything is written.
        if (!er.isSuccess && er.code != 20056) {
            return er
        }

        // we are now ready to export data
        ei.report(Settings.getString(R.string.working))
        return if (ExportWriter(e, targetDir, name, splitPoints).export(items, this, ei, splitPoints)) {
            // export succeeded
            ErrorResult.success()
        } else {
            // export failed
            ErrorResult.create(20011)
        }
    }
}
