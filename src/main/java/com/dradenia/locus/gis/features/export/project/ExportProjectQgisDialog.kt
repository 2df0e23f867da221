package com.dradenia.locus.gis.features.export.project

import android.os.Bundle

import com.dradenia.locus.core.gis.R

import java.io.File
import java.io.IOException

import o.BaseActivity
import o.EmptyStateItem
import o.QgisError as ExportErrors
import o.AppDirs as FileSystem
import o.Project
import app.QgisExporter
import o.ProjectSource
import o.show
import o.ResourceUtils
import o.show
/**
 * Dialog for QGIS project export.
 */
class ExportProjectQgisDialog : ExportProjectDialogBase() {

    companion object {
        /**
         * Show QGIS export dialog for given [project], with export path set to the
         * project's 'export/qgis' directory.
         */
        fun show(act: BaseActivity, project: Project) {
            // The default target is "export/qgis" inside the project directory, with auto start
            // off.
            startExport(
                    act = act,
                    projectIds = arrayListOf(project.id),
                    exportDir = File(project.projectDir, "export/qgis").absolutePath,
                    handleSingleFile = false)
        }

        /**
         * Process QGIS project export.
         *
         * @param projectIds IDs of project to be exported.
         * @param exportDir Export directory.
         * @param handleSingleFile Flag passed to the dialog as the auto-start parameter.
         */
        fun startExport(act: BaseActivity, projectIds: ArrayList<Long>,
                exportDir: String = FileSystem.getDirCache(FileSystem.DirCache.EXPORT).absolutePath,
                handleSingleFile: Boolean = false) {
            val dialog = ExportProjectQgisDialog()
            dialog.arguments = Bundle().apply {
                // IDs are stored as strings because the base dialog reads them with
                // getStringArrayList.
                projectIds.map { it.toString() }.let {
                    putStringArrayList("projectIds", ArrayList(it))
                }
                putString("exportPath", exportDir)
                putBoolean("autoStart", handleSingleFile)
            }
            dialog.show(act, "DIALOG_TAG_QGIS_EXPORT_PARAMETERS")
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun exportItem(id: String, localExportDir: File, progressListener: Project.ProgressListener): EmptyStateItem {
        getProject(id)?.let { project ->
            createExportParams().let { parameters ->
                // export may not target the parent directory of the project itself
                if(parameters.mode == 0) {
                    // For example, project "/data/p1" and export path "/data/out" share the parent
                    // "/data" and are rejected. Only mode 0 is checked.
                    if(project.projectDir.parentFile == File(parameters.path).parentFile) {
                        return ExportErrors.QGIS_ERROR_EXPORT_INVALID_DIR.create()
                    }
                }
            }
            // set up pack parameter from the app resources
            val packToZip = ResourceUtils.getBool(R.bool.param_enable_export_qgis_pack_to_zip)
            // Unlike the CSV and KML dialogs, this one does not loop over layers. The whole
            // project goes through a single export call, which receives the target directory as
            // a path string and keeps the packed project there.
            val exporter = QgisExporter(ProjectSource.of(project))
            val result = exporter.export(localExportDir.absolutePath, project.name, packToZip)
            return if (result.isSuccess) EmptyStateItem.createSuccess(result.message)
                else EmptyStateItem.create(result.code, result.message)
        }.let {
            // Reached only when no project matches the ID, since every path in the block above
            // returns.
            return EmptyStateItem.ErrorFactory.error(20007)
        }
    }
}
