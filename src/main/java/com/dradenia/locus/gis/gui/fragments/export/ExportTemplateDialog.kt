/*
 * Collects a file name and a target folder, then writes one layer's template to an XML file. With
 * exactly one layer, createView prefills the name from that layer. With several layers, it shows
 * the name field. It also hides the CRS views in the shared export layout and points the folder
 * panel at templates/ under the app data directory. exportLayer resolves the name via
 * getLayerName, clears the target file and hands the layer database to TemplateWriter. The panel
 * and name field are lateinit, so createView must run before exportLayer, getExportPath or
 * onActivityResult.
 */
package com.dradenia.locus.gis.gui.fragments.export

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.locus.core.gis.R
import o.AppPaths
import o.ActivityHost
import o.ExportPaths
import o.ExportPath
import o.ExportResult
import o.FileHelper
import o.FolderPickPanel
import o.Project
import o.TemplateWriter
import o.show
import java.io.File
import java.io.IOException

/**
 * Dialog for store layer to lc template file export parameters.
 */
class ExportTemplateDialog : ExportDialogBase() {

    /**
     * name of new export file
     */
    private lateinit var etName: EditText

    /**
     * panel for folder selection
     */
    private lateinit var panelPickFolder: FolderPickPanel

    override fun createView(bundle: Bundle?): View {
        val root = View.inflate(act, R.layout.export_parameters_dialog, null)

        // initialize fields and views
        etName = root.findViewById(R.id.edit_text_name)
        // With no layers, neither branch runs, so the name field and its label are left as the
        // layout defines them.
        if (layerIds.isNotEmpty()) {
            if (layerIds.size > 1) {
                root.findViewById<View>(R.id.label_export_name).show()
                etName.show()
            } else {
                // A single layer named Roads fills the field with Roads, which leads to Roads.xml
                // in exportLayer.
                etName.setText(project.getLayer(layerIds.first()).name)
            }
        }

        // panel for choosing export folder
        panelPickFolder = FolderPickPanel(this, root)
        panelPickFolder.setExportPath(ExportPaths.fromFile(File(AppPaths.getDataDir(), "templates/")))

        // disable crs view
        root.findViewById<View>(R.id.subheader_crs).visibility = View.GONE
        root.findViewById<View>(R.id.crs_choose_view).visibility = View.GONE
        return root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!panelPickFolder.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getExportPath(): ExportPath {
        return panelPickFolder.getExportPath()
    }

    @Throws(IOException::class)
    override fun exportLayer(layerId: String, localExportDir: File, progressListener: Project.ProgressListener):
        Pair<String?, ExportResult> {

        // get real export name
        val exportName = getLayerName(etName, layerId)
        // A null name yields error 20053, keyed by the layer's own name because no export name
        // exists.
        if (exportName == null) {
            return project.getLayer(layerId).name to ExportResult.error(
                20053, "etName must not be empty.")
        }

        // prepare export file
        val exportFile = File(localExportDir, "$exportName.xml")
        FileHelper.clearFile(exportFile)

        // write template files
        val app = project.getLayerDb(layerId)
        // An IOException from the writer is not caught here and propagates to the caller, as
        // declared above.
        TemplateWriter.write(app, exportFile)

        // show success
        return "$exportName.xml" to ExportResult.success()
    }

    companion object {

        /**
         * Show dialog
         * @param act dialog owner
         * @param project selected project for export
         * @param layerIds layers marked for export
         */
        fun show(act: ActivityHost, project: Project, layerIds: List<String>) {
            // The layer ids travel as a string list under layerId, set before showDialog so they
            // exist when the dialog builds its view.
            ExportTemplateDialog().apply {
                arguments = Bundle().apply {
                    putLong("projectId", project.projectId)
                    putStringArrayList("layerId", ArrayList(layerIds))
                }
                val tag = "DIALOG_TAG_EXPORT_CSV"
                act.showDialog(this@apply, tag)
            }
        }
    }
}
