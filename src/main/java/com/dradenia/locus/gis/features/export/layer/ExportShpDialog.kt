package com.dradenia.locus.gis.features.export.layer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.locus.core.gis.R
import o.ActivityBase
import o.CrsChooseView
import o.EmptyStateItem
import o.ExportParams
import o.FabHelper
import o.FileUtils2
import o.FragmentUtils
import common.FolderPickerPanel as PickFolderPanel
import o.Project
import o.ShpExport
import o.hasError
import java.io.File

/**
 * Dialog for exporting layer to SHP/DBF file format.
 */
public class ExportShpDialog : ExportLayerDialogBase() {

    /**
     * File panel for export path
     */
    private lateinit var panelPickFolder: PickFolderPanel

    /**
     * Edit text for export file name
     */
    private lateinit var etName: EditText

    /**
     * Choose CRS for exported file.
     */
    private lateinit var crsView: CrsChooseView

    @SuppressLint("SetTextI18n")
    override fun createView(savedInstanceState: Bundle?): View {

        // get view
        val view = View.inflate(requireActivity(), R.layout.export_parameters_dialog, null)
        // The CRS chooser and name field must be bound before the layer data below is applied to
        // them.
        crsView = view.findViewById(R.id.crs_choose_view)
        etName = view.findViewById(R.id.edit_text_name)

        // apply data into view
        if (itemIds.isNotEmpty()) {
            // With several layers, the name field stays hidden (each file takes its layer's title)
            // and the CRS starts at the project CRS. With one layer, the name and CRS come from
            // that layer.
            if (itemIds.size > 1) {
                // for more items - names come from the layers
                FabHelper.hide(view.findViewById(R.id.label_export_name))
                FabHelper.hide(etName)
                crsView.setCrs(project.projection)
            } else {
                etName.setText(project.getLayer(itemIds.first()).getTitle())
                // The layer database must carry a CRS, because a null one throws here.
                crsView.setCrs(project.getLayerDb(itemIds.first()).getScheme()!!.getCrsId())
            }
        }

        // path panel
        panelPickFolder = PickFolderPanel(this, view)
        // exportPath must be in the arguments, or this fails with a NullPointerException. show()
        // always supplies it.
        panelPickFolder.setRootDir(FileUtils2.fromFile(
                File(requireArguments().getString("exportPath")!!)))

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

    override fun exportItem(id: String, localExportDir: File, progress: Project.ProgressListener): EmptyStateItem {
        // A null name throws here, so this relies on isExportReady having rejected an empty
        // visible name.
        val name = buildExportName(etName, id)!!

        // prepare parameters
        val ex = ShpExport(project, localExportDir)
        val layer = project.getLayerDb(id)

        // evaluate after, if result should be packed or not
        val res = ex.export(layer, name, crsView.crs.epsg, progress)
        // pack() runs only when the export succeeded and packResult is true. In every other
        // case, the plain export result is returned. Packing reuses the same base name.
        return if (!res.hasError() && arguments?.getBoolean("packResult") == true) {
            // pack exported files
            ex.pack(name)
        } else {
            // return export result
            res
        }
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
         * @param autoStart if export should start automatically
         * @param packResult if result should be packed
         */
        public fun show(
                act: ActivityBase,
                project: Project,
                layerIds: List<String>,
                exportDir: String,
                autoStart: Boolean,
                packResult: Boolean) {

            // prepare args
            val args = Bundle().also {
                // These keys must match the ones read in onAttach, createView and exportItem.
                it.putLong("projectId", project.id)
                it.putStringArrayList("layerIds", ArrayList(layerIds))
                it.putString("exportPath", exportDir)
                it.putBoolean("autoStart", autoStart)
                it.putBoolean("packResult", packResult)
            }

            // show dialog
            ExportShpDialog().also {
                it.arguments = args
            }.run {
                // The tag identifies this dialog to FragmentUtils.show.
                FragmentUtils.show(this, act, "DIALOG_TAG_EXPORT_TO_SHP")
            }
        }
    }
}
