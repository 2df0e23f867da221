package com.dradenia.locus.gis.features.export.layer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.utils.exceptions.InvalidOperationException
import o.BaseActivity
import o.EmptyStateItem
import o.ExportParams
import o.FabHelper
import o.FileUtils2
import o.FragmentUtils
import o.KmlExport
import common.FolderPickerPanel as PickFolderPanel
import o.Project
import java.io.File
import java.io.FileNotFoundException

/**
 * Dialog for exporting layer to KML.
 */
public class ExportKmlDialog : ExportLayerDialogBase() {

    /**
     * File panel for export path
     */
    private lateinit var panelPickFolder: PickFolderPanel

    /**
     * Edit text for export file name
     */
    private lateinit var etName: EditText

    /**
     * Value saved when same argument passed on and used during export.
     */
    private var packResult = false

    @SuppressLint("SetTextI18n")
    override fun createView(savedInstanceState: Bundle?): View {
        // This is read once when the view is built and kept for exportItem, which uses the field
        // rather than the arguments.
        packResult = requireArguments().getBoolean("packResult")
        // Unlike the CSV and SHP dialogs, a missing exportPath is allowed here.
        val exportFolder = requireArguments().getString("exportPath")?.let { File(it) }

        // get view
        val view = View.inflate(requireActivity(), R.layout.export_kml_dialog, null)
        etName = view.findViewById(R.id.edit_text_name)

        // apply data into view
        if (itemIds.isNotEmpty()) {
            // With several layers, the name field is shown for input. With one layer, it is
            // prefilled with that layer's title.
            if (itemIds.size > 1) {
                // for more items - we need define name base
                FabHelper.show(view.findViewById(R.id.label_export_name))
                FabHelper.show(etName)
            } else {
                etName.setText(project.getLayer(itemIds.first()).getTitle())
            }
        }

        // path panel
        panelPickFolder = PickFolderPanel(this, view).also {
            // Without an exportPath, the project's "export" folder is used, which matches the
            // default in show().
            it.setRootDir(FileUtils2.fromFile(exportFolder
                    ?: File(project.projectDir, "export")))
        }

        // return view
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!panelPickFolder.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun createExportParams(): ExportParams {
        return panelPickFolder.exportPath
    }

    @Throws(InvalidOperationException::class, FileNotFoundException::class)
    override fun exportItem(id: String, localExportDir: File, progress: Project.ProgressListener): EmptyStateItem {
        // A null name throws here, so isExportReady is expected to have rejected an empty visible
        // name.
        val name = buildExportName(etName, id)!!
        val kml = KmlExport(project, localExportDir.absoluteFile)
        val layer = project.getLayerDb(id)
        // KML is always written in EPSG:4326 (WGS 84), so this dialog offers no CRS chooser.
        // packResult requests a packed KMZ file, as described in show().
        return kml.export(layer, "$name.kml", 4326, packResult, progress)
    }

    override fun isExportReady(): Boolean {
        return validateName(etName)
    }

    public companion object {

        /**
         * Show requested dialog.
         * @param act binding activity
         * @param project target project
         * @param layerIds target layers that will be exported
         * @param exportDir export folder
         * @param packResult if result should be packed to KMZ file
         */
        public fun show(
                act: BaseActivity,
                project: Project,
                layerIds: List<String>,
                exportDir: String =
                    File(project.projectDir, "export").absolutePath,
                packResult: Boolean = false) {

            // prepare args
            val args = Bundle().also {
                // exportDir defaults to the same project "export" folder that createView falls
                // back to.
                it.putLong("projectId", project.id)
                it.putStringArrayList("layerIds", ArrayList(layerIds))
                it.putString("exportPath", exportDir)
                it.putBoolean("packResult", packResult)
            }

            // show dialog
            ExportKmlDialog().also {
                it.arguments = args
            }.run {
                FragmentUtils.show(this, act, "DIALOG_TAG_EXPORT_KML")
            }
        }
    }
}
