package com.dradenia.locus.gis.gui.fragments.export

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import com.dradenia.locus.core.gis.R
import o.CrsChooseView
import o.ExportPath
import o.ExportPaths
import o.ExportResult
import o.FileHelper
import o.FolderPickPanel
import o.ActivityHost
import o.Project
import o.ZipMethod
import o.show
import java.io.File

/**
 * Dialog for shapefile export parameters.
 */
class ExportShpDialog : ExportDialogBase() {

    /**
     * name of new export folder
     */
    private lateinit var etName: EditText

    /**
     * shapefile export crs selector
     */
    private lateinit var crsView: CrsChooseView

    /**
     * panel for folder selection
     */
    private lateinit var panelPickFolder: FolderPickPanel

    override fun createView(bundle: Bundle?): View {
        val root = View.inflate(act, R.layout.export_parameters_dialog, null)

        // initialize fields and views
        crsView = root.findViewById(R.id.crs_choose_view)
        etName = root.findViewById(R.id.edit_text_name)
        // An empty layer list leaves the name and CRS untouched. With several layers, the user
        // types the folder name and the project CRS is the default. With one layer, the layer's
        // name and its own CRS are prefilled.
        if (layerIds.isNotEmpty()) {
            if (layerIds.size > 1) {
                root.findViewById<View>(R.id.label_export_name).show()
                etName.show()
                crsView.setCrs(project.crs)
            } else {
                etName.setText(project.getLayer(layerIds.first()).name)

                // When the layer database has no CRS info, the project CRS is used instead.
                val crsInfo = project.getLayerDb(layerIds.first()).getCrsInfo()
                crsView.setCrs(crsInfo?.crs ?: project.crs)
            }
        }

        // panel for choosing export folder
        panelPickFolder = FolderPickPanel(this, root).apply {
            setExportPath(ExportPaths.fromFile(
                File(requireArguments().getString("exportPath")!!)))
        }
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

    override fun exportLayer(layerId: String, localExportDir: File,
                             progressListener: Project.ProgressListener):
        Pair<String?, ExportResult> {

        // get real export name
        var exportName = getLayerName(etName, layerId)
        // A missing name is reported under the layer's own name with code 20053.
        if (exportName == null) {
            return project.getLayer(layerId).name to ExportResult.error(
                20053, "etName must not be empty.")
        }

        // prepare export folder
        var layerExportDir = File(localExportDir.absolutePath, exportName)
        // The folder is cleared first, so files left from an earlier export with the same name are
        // not zipped along with the new ones.
        FileHelper.clearDirectory(layerExportDir)

        // try to create SHP in selected directory
        val success = project.exportShapefile(
            project.getLayerDb(layerId),
            layerExportDir.absolutePath,
            exportName,
            progressListener,
            crsView.getValue().code)

        if (success) {
            // pack exported files to zip file named after the first file
            val packResult = (arguments?.getBoolean("packResult") ?: false)
            if (packResult) {
                val srcFiles = File(layerExportDir.absolutePath).listFiles()
                // listFiles() returns null when the folder is missing or is not a directory.
                // Either case, or an empty folder, ends with error 20006.
                if (srcFiles == null || srcFiles.isEmpty()) {
                    return exportName to ExportResult.error(
                        20006,
                        "Unable to pack SHP export to zip for ${project.name}:$layerId")
                }
                // The zip goes into localExportDir beside the layer folder, at compression level
                // 9. Example: a first file named layer.shp gives layer.zip.
                val exportFile = File(localExportDir, FileHelper.removeFileExt(srcFiles[0].name) + ".zip")
                UtilsZip.zipFiles(srcFiles, exportFile, ZipMethod.DEFAULT, 9)

                // delete source files directory
                srcFiles.forEach { FileHelper.deleteSilent(it) }
                FileHelper.deleteSilent(layerExportDir)
            }

            // change name to success
            if (packResult) {
                // Example: the name "roads" is reported as "roads.zip".
                exportName += ".zip"
            }

            // show success
            return exportName to ExportResult.success()
        } else {
            return exportName to ExportResult.error(
                20006,
                "SHP export failed for ${project.name}:$layerId")
        }
    }

    companion object {

        /**
         * Show dialog
         * @param act dialog owner
         * @param project selected project for export
         * @param layerIds layers marked for export
         * @param exportDir target directory where to save result
         * @param autoStart if auto start of exporting process should be enabled
         * @param packResult if exported data should be packed to Zip
         */
        fun show(act: ActivityHost, project: Project, layerIds: List<String>,
                 exportDir: String, autoStart: Boolean, packResult: Boolean) {
            ExportShpDialog().apply {
                arguments = Bundle().apply {
                    putLong("projectId", project.projectId)
                    // putStringArrayList needs an ArrayList, so the list is copied.
                    putStringArrayList("layerId", ArrayList(layerIds))
                    putString("exportPath", exportDir)
                    putBoolean("autoStart", autoStart)
                    putBoolean("packResult", packResult)
                }
                val tag = "DIALOG_TAG_EXPORT_TO_SHP"
                act.showDialog(this@apply, tag)
            }
        }
    }
}
