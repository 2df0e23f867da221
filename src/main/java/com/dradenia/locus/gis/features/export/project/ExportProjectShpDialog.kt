/*
 * Exports projects as sets of shapefiles from a dialog built on ExportProjectDialogBase. The
 * companion launchers store the project IDs, the export path and an auto-start flag in the
 * fragment arguments. For each project ID, exportItem loads the project, checks where it will
 * write, sends each database layer to one exporter, and then finishes the export under the
 * project's name.
 */
package com.dradenia.locus.gis.features.export.project

import android.os.Bundle
import o.BaseActivity
import o.EmptyStateItem
import o.QgisError as ExportErrors
import o.AppDirs as FileSystem
import app.LayerDb
import o.Project
import o.ShpExport as ProjectExporter
import o.show
import java.io.File

class ExportProjectShpDialog : ExportProjectDialogBase() {

    // helper launcher
    companion object {

        /**
         * Targets the shp subfolder of the project's own export folder, for this one project only.
         */
        fun showProjectExport(act: BaseActivity, project: Project) {
            showParametersDialog(act, arrayListOf(project.id),
                File(project.projectDir, "export/shp").absolutePath
            )
        }

        /**
         * This is private, so callers reach it only through showProjectExport or show. exportDir
         * defaults to the app's export cache folder and autoStart defaults to false.
         */
        private fun showParametersDialog(
            act: BaseActivity, projectIds: ArrayList<Long>,
            exportDir: String = FileSystem.getDirCache(FileSystem.DirCache.EXPORT).absolutePath,
            autoStart: Boolean = false
        ) {
            // create dialog
            val f = ExportProjectShpDialog()
            f.arguments = Bundle().apply {
                // The Long IDs are stored as decimal strings because the Bundle entry is a string
                // array list.
                putStringArrayList("projectIds",
                    ArrayList(projectIds.map { it.toString() }
                ))
                putString("exportPath", exportDir)
                putBoolean("autoStart", autoStart)
            }

            // show dialog
            f.show(act, "DIALOG_TAG_SHP_EXPORT_PARAMETERS")
        }

        /** Show the export dialog of [project] (as [showProjectExport]). */
        fun show(act: BaseActivity, project: Project) = showProjectExport(act, project)
    }

    override fun exportItem(
        id: String,
        localExportDir: File,
        progressListener: Project.ProgressListener
    ): EmptyStateItem {
        // get project
        val project = getProject(id) ?: return EmptyStateItem.createError(
                20007
            )

        // check if we export to the same location as project
        val params = createExportParams()
        // In mode 0 only, the export is refused when the target and the project folder share a
        // parent. For example, project /data/p1 with exportPath /data/out fails, while
        // /data/p1/export/shp passes.
        if (params.mode == 0 &&
            project.projectDir.parentFile == File(params.exportPath).parentFile
        ) {
            return ExportErrors.QGIS_ERROR_EXPORT_INVALID_DIR.createError()
        }

        // create project exporter
        val exporter = ProjectExporter(project, localExportDir)

        // run through all database layers and export them one by one
        var result: EmptyStateItem
        // Layers that are not LayerDb are skipped. The first failing layer's result is returned at
        // once, so later layers are not exported and finish is never reached.
        for (layer in project.layers) {
            if (layer is LayerDb) {
                result = exporter.exportLayer(layer, progressListener = progressListener)
                if (!result.isSuccess) {
                    return result
                }
            }
        }

        // finish project export
        return exporter.finish(project.name)
    }
}
