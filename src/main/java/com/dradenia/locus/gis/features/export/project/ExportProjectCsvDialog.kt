/*
 * Exports a project's database-backed layers to CSV through one exporter and then finishes the
 * output under the project's name. show opens the dialog with the project's "export/csv" folder as
 * the default path. startExport turns the project ids into strings, because
 * ExportProjectDialogBase reads "projectIds" as a string list and throws if it is empty.
 * exportItem looks up the project, rejects a bad target folder, exports the layers one by one and
 * stops at the first failure.
 */
package com.dradenia.locus.gis.features.export.project

import android.os.Bundle

import java.io.File
import java.io.IOException

import o.BaseActivity
import o.CsvExport as CsvProjectExporter
import o.EmptyStateItem
import o.QgisError as ExportErrors
import o.AppDirs as FileSystem
import app.LayerDb
import o.Project
import o.show

class ExportProjectCsvDialog : ExportProjectDialogBase() {

    companion object {
        fun show(act: BaseActivity, project: Project) {
            startExport(
                    act = act,
                    projectIds = arrayListOf(project.id),
                    exportDir = File(project.projectDir, "export/csv").absolutePath,
                    handleSingleFile = false)
        }

        private fun startExport(act: BaseActivity, projectIds: java.util.ArrayList<Long>,
                exportDir: String = FileSystem.getDirCache(FileSystem.DirCache.EXPORT).absolutePath,
                handleSingleFile: Boolean = false) {
            val dialog = ExportProjectCsvDialog()
            dialog.arguments = Bundle().apply {
                // The ids are stored as strings so that getStringArrayList in the base class can
                // read them.
                projectIds.map { it.toString() }.let {
                    putStringArrayList("projectIds", ArrayList(it))
                }
                putString("exportPath", exportDir)
                // show always passes false here.
                putBoolean("autoStart", handleSingleFile)
            }

            dialog.show(act, "DIALOG_TAG_CSV_EXPORT_PARAMETERS")
        }
    }

    @Throws(IOException::class)
    override fun exportItem(id: String, localExportDir: File, progressListener: Project.ProgressListener): EmptyStateItem {
        // Every path inside this block returns from exportItem, so the trailing let runs only when
        // getProject returns null.
        getProject(id)?.let { project ->
            createExportParams().let { parameters ->
                // export may not target the parent directory of the project itself
                if(parameters.mode == 0) {
                    // For example, a project dir "/data/p1" and a target "/data/out" share the
                    // parent "/data", so the export is refused before anything is written. This
                    // check runs only when mode is 0.
                    if(project.projectDir.parentFile == File(parameters.path).parentFile) {
                        return ExportErrors.QGIS_ERROR_EXPORT_INVALID_DIR.create()
                    }
                }
            }

            val exporter = CsvProjectExporter(project, localExportDir)

            // Layers that are not LayerDb are skipped. The first failed layer result is returned
            // at once, and finish is then never called.
            for (layer in project.layers) {
                if(layer is LayerDb) {
                    exporter.exportLayer(layer, progressListener = progressListener).let {
                        if(!it.isSuccess) {
                            return it
                        }
                    }
                }
            }

            return exporter.finish(project.name)
        }.let {
            // This is reached only when no project matches the id.
            return EmptyStateItem.ErrorFactory.error(20007)
        }
    }
}
