/*
 * Collects the target folder for a QGIS project export in a dialog, then runs the export for the
 * dialog's project. createView builds the folder panel and prefills it with export/qgis under the
 * project directory. Afterwards that panel supplies getExportPath and handles folder-picker
 * activity results. Because the panel is lateinit, createView must run before either of those
 * calls. exportLayer returns the project name paired with either an invalid-directory error or the
 * exporter's own result.
 */
package com.dradenia.locus.gis.gui.fragments.export

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dradenia.locus.core.gis.R
import o.ExportErrors
import o.ExportPath
import o.ExportPaths
import o.FolderPickPanel
import o.ItineraryListener
import o.Project
import o.QgisExporter
import o.ExportResult
import java.io.File
import java.io.IOException

/**
 * Dialog for QGis project export parameters.
 */
class ExportQgisDialog : ExportDialogBase() {

    /**
     * panel for folder selection
     */
    private lateinit var panelPickFolder: FolderPickPanel

    override fun createView(bundle: Bundle?): View {
        val root = View.inflate(act, R.layout.qgis_export_dialog, null)

        // initialize fields and views
        panelPickFolder = FolderPickPanel(this, root).apply {
            setExportPath(ExportPaths.fromFile(
                File(project.projectDir, "export/qgis")))
        }
        return root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The panel gets the first chance at the result, and only results it does not handle reach
        // the base class.
        if (!panelPickFolder.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getExportPath(): ExportPath {
        return panelPickFolder.getExportPath()
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun exportLayer(layerId: String, localExportDir: File, progressListener: Project.ProgressListener):
        Pair<String?, ExportResult> {

        // do export itself
        val exportPath = getExportPath()
        // When the mode is 0, the chosen path is rejected if its parent equals the project
        // directory's parent. For example, a project at /data/p1 and a chosen /data/out both have
        // parent /data, so the error returns before any exporter is created.
        if (exportPath.mode == 0) {
            // export must not target the folder that holds the project folder
            val parentDir = project.projectDir.parentFile
            val customDirParent = File(exportPath.path).parentFile
            if (parentDir == customDirParent) {
                return project.name to ExportErrors.QGIS_ERROR_EXPORT_INVALID_DIR.toResult()
            }
        }
        val exporter = QgisExporter(project)
        // The exporter writes into the caller's localExportDir, not into the path read above.
        return  project.name to exporter.export(localExportDir.absolutePath)
    }

    companion object {

        /**
         * Show dialog
         */
        fun show(act: ItineraryListener, project: Project) {
            // Arguments are set before showDialog so they exist when the fragment is created.
            ExportQgisDialog().apply {
                arguments = Bundle().apply {
                    putLong("projectId", project.projectId)
                    putString("layerId", "")
                }
                val tag = "DIALOG_TAG_QGIS_EXPORT_PARAMETERS"
                act.showDialog(this@apply, tag)
            }
        }
    }
}
