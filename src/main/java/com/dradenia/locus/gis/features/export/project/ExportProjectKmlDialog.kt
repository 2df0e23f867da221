/*
 * Exports a project's database-backed layers to KML, or packs them into KMZ when the "packResult"
 * argument is set. The pack flag chooses the default folder ("export/kmz" or "export/kml") and is
 * saved in the arguments, then read back in exportItem. It is passed to every layer export and
 * decides whether finish is called at the end. exportItem refuses a target folder that shares the
 * project folder's parent when mode is 0. It stops at the first failed layer and returns the error
 * code 20007 when the project is not found.
 */
package com.dradenia.locus.gis.features.export.project

import android.os.Bundle

import com.dradenia.locus.utils.exceptions.InvalidOperationException

import java.io.File
import java.io.FileNotFoundException

import o.BaseActivity
import o.EmptyStateItem
import o.QgisError as ExportErrors
import o.AppDirs as FileSystem
import o.KmlExport as KmlProjectExporter
import app.LayerDb
import o.Project
import o.show

/**
 * Dialog for KML/KMZ project export.
 */
class ExportProjectKmlDialog : ExportProjectDialogBase() {

    companion object {
        /**
         * For example, pack=true gives "<projectDir>/export/kmz" as the starting folder.
         */
        fun show(act: BaseActivity, project: Project, pack: Boolean) {
            startExport(
                    act = act,
                    projectIds = arrayListOf(project.id),
                    exportDir = File(project.projectDir,
                            "export/${if (pack) "kmz" else "kml"}").absolutePath,
                    handleSingleFile = false,
                    pack = pack)
        }

        private fun startExport(act: BaseActivity, projectIds: ArrayList<Long>,
                exportDir: String = FileSystem.getDirCache(FileSystem.DirCache.EXPORT).absolutePath,
                handleSingleFile: Boolean = false, pack: Boolean = false) {
            val dialog = ExportProjectKmlDialog()
            dialog.arguments = Bundle().apply {
                projectIds.map { it.toString() }.let {
                    putStringArrayList("projectIds", ArrayList(it))
                }
                putString("exportPath", exportDir)
                putBoolean("autoStart", handleSingleFile)
                // exportItem reads this value back, because only the arguments survive until the
                // export runs.
                putBoolean("packResult", pack)
            }
            dialog.show(act, "DIALOG_TAG_KML_EXPORT_PARAMETERS")
        }
    }

    @Throws(InvalidOperationException::class, FileNotFoundException::class)
    override fun exportItem(id: String, localExportDir: File, progressListener: Project.ProgressListener): EmptyStateItem {
        // Each branch inside returns from exportItem, so the last let runs only when getProject
        // gives null.
        getProject(id)?.let { project ->
            // get pack parameter from the arguments
            val pack = requireArguments().getBoolean("packResult")
            createExportParams().let { parameters ->
                // export may not target the parent directory of the project itself
                if(parameters.mode == 0) {
                    // For example, "/data/p1" and "/data/out" have the same parent "/data", so the
                    // export is refused before the exporter is created.
                    if(project.projectDir.parentFile == File(parameters.path).parentFile) {
                        return ExportErrors.QGIS_ERROR_EXPORT_INVALID_DIR.create()
                    }
                }
            }
            val exporter = KmlProjectExporter(project, localExportDir)

            for (layer in project.layers) {
                if (layer is LayerDb) {
                    // Only LayerDb layers are exported, each one with the same pack flag. The
                    // first result that is not a success is returned, and the remaining layers are
                    // skipped.
                    exporter.exportLayer(layer, pack = pack, progressListener = progressListener).let {
                        if (!it.isSuccess) {
                            return it
                        }
                    }
                }
            }

            // This reads the same argument as pack. Only a packed export calls finish with the
            // project name, and an unpacked one reports plain success.
            return if(requireArguments().getBoolean("packResult")){
                exporter.finish(project.name)
            }else{
                EmptyStateItem.ErrorFactory.success()
            }
        }.let {
            return EmptyStateItem.ErrorFactory.error(20007)
        }
    }
}
