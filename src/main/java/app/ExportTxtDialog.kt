package app

import android.os.Bundle
import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.features.export.project.ExportProjectDialogBase as BaseExportDialog
import o.AppActivity
import o.Dialogs
import o.EmptyStateItem as ExportResult
import o.Project as ExportedProject
import o.QgisError as ExportError
import java.io.File

/**
 * Exports a project through TxtExporter and uses its own dialog layout.
 */
class ExportTxtDialog : BaseExportDialog() {

    // layout of the dialog
    private val layoutRes: Int = R.layout.project_export_dialog_txt

    override fun getLayoutId(): Int {
        return layoutRes
    }

    @Throws(InvalidResultException::class)
    override fun exportItem(
        label: String,
        parentDir: File,
        cb: ExportedProject.ProgressListener
    ): ExportResult {

        // export single project
        val project = getProject(label)
            ?: return ExportResult.createError(20007)

        // check target directory against current output
        val output = createExportParams()
        // Refused when output mode is 0 and the output path shares its parent folder with the
        // project directory.
        if (output.mode == 0
            && project.projectDir.parentFile == File(output.path).parentFile
        ) {
            return ExportError.QGIS_ERROR_EXPORT_INVALID_DIR.create()
        }

        // export data
        val exporter = TxtExporter(project, parentDir)
        val res = exporter.export(project, cb)
        // A failed export result is returned unchanged; finish runs only after success.
        if (!res.isSuccess) {
            return res
        }
        val name = project.name
        return exporter.finish(name)
    }

    /**
     * Wrapper for static methods
     */
    companion object {

        /**
         * Initialize `ExportTxtDialog` for a single project.
         * @param act `Activity` used for starting dialog
         * @param project project to export
         * @param autoStart if process should be started automatically
         */
        fun exportProject(act: AppActivity, project: ExportedProject, autoStart: Boolean = false) {
            val list = arrayListOf(project.id)

            // create new dialog
            val dialog = ExportTxtDialog()
            val bundle = Bundle()
            // Ids travel as strings, e.g. 7 becomes "7".
            bundle.putStringArrayList("projectIds", ArrayList(list.map { n -> n.toString() }))
            // Files end in "csv", and the default path is built from the project with the
            // "csv_topo" name.
            bundle.putString("fileEnding", "csv")
            bundle.putString("exportPath", ProjectFiles.exportFile(project, "csv_topo").path)
            bundle.putBoolean("autoStart", autoStart)
            dialog.arguments = bundle

            // show dialog
            Dialogs.show(dialog, act, "DIALOG_TAG_TXT_EXPORT_PARAMETERS")
        }
    }
}
