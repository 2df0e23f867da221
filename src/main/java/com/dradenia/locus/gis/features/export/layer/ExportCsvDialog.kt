package com.dradenia.locus.gis.features.export.layer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.locus.core.gis.R
import o.BaseActivity
import o.CrsChooseView
import o.CsvExport
import o.EmptyStateItem
import o.ExportParams
import o.FabHelper
import o.FileUtils2
import o.FragmentUtils
import o.GeometryFormats
import android.widget.Spinner as ListSpinner
import o.ListSpinnerAdapter
import common.FolderPickerPanel as PickFolderPanel
import o.Project
import java.io.File
import java.io.IOException

/**
 * Dialog for exporting layer to CSV file format.
 */
public class ExportCsvDialog : ExportLayerDialogBase() {

    /**
     * File panel for export path
     */
    private lateinit var panelPickFolder: PickFolderPanel

    /**
     * Edit text for export file name
     */
    private lateinit var etName: EditText

    /**
     * Spinner with allowed geometry formats.
     */
    private lateinit var spinnerGeomFormat: ListSpinner

    /**
     * Choose CRS for exported file.
     */
    private lateinit var crsView: CrsChooseView

    @SuppressLint("SetTextI18n")
    override fun createView(savedInstanceState: Bundle?): View {
        val view = View.inflate(requireActivity(), R.layout.export_csv_dialog, null)

        // path panel
        panelPickFolder = PickFolderPanel(this, view).also {
            // exportPath must be in the arguments. show() always puts it, and a missing key fails
            // here with a NullPointerException.
            it.setRootDir(FileUtils2.fromFile(File(requireArguments().getString("exportPath")!!)))
        }

        // prepare view for creating object
        spinnerGeomFormat = view.findViewById(R.id.spinner_geometry_format)
        // The selected item ID of this spinner is converted to a byte in exportItem and passed to
        // GeometryFormats.fromId.
        spinnerGeomFormat.adapter = ListSpinnerAdapter(requireActivity(), GeometryFormats.toExceptions())
        etName = view.findViewById(R.id.edit_text_name)
        crsView = view.findViewById(R.id.crs_choose_view)

        // apply data into view
        if (itemIds.isNotEmpty()) {
            // With several layers, the name field is shown and the CRS starts at the project CRS.
            // With one layer, the name and CRS come from that layer.
            if (itemIds.size > 1) {
                // for more items - we need define name base
                FabHelper.show(view.findViewById(R.id.label_export_name))
                FabHelper.show(etName)
                crsView.setCrs(project.projection)
            } else {
                etName.setText(project.getLayer(itemIds.first()).getTitle())
                // The layer database must carry a CRS, because a null one throws here.
                crsView.setCrs(project.getLayerDb(itemIds.first()).getScheme()!!.getCrsId())
            }
        }

        // return view
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The folder panel handles results from its own folder picker. Any other result goes to
        // the superclass.
        if (!panelPickFolder.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun createExportParams(): ExportParams {
        return panelPickFolder.exportPath
    }

    @Throws(IOException::class)
    override fun exportItem(id: String, localExportDir: File, progress: Project.ProgressListener): EmptyStateItem {
        // A null name throws here, so this relies on isExportReady having rejected an empty
        // visible name first.
        val name = buildExportName(etName, id)!!

        // prepare parameters
        val ex = CsvExport(project, localExportDir.absoluteFile)
        // The layer is written to "<name>.csv" in localExportDir, using the CRS and geometry
        // format chosen in the view.
        val layer = project.getLayerDb(id)

        // export layer
        return ex.export(
                layer,
                name + ".csv",
                crsView.crs.epsg,
                GeometryFormats.fromId(spinnerGeomFormat.selectedItemId.toByte()),
                progress)
    }

    /**
     * Only the name is validated. The folder and CRS come from the panel and chooser as they
     * stand.
     */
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
         */
        public fun show(
                act: BaseActivity,
                project: Project,
                layerIds: List<String>,
                exportDir: String) {

            // prepare args
            val args = Bundle().also {
                // These keys must match the ones read in onAttach and createView.
                it.putLong("projectId", project.id)
                it.putStringArrayList("layerIds", ArrayList(layerIds))
                it.putString("exportPath", exportDir)
            }

            // show dialog
            val dialog = ExportCsvDialog()
            dialog.arguments = args
            FragmentUtils.show(dialog, act, "DIALOG_TAG_EXPORT_CSV")
        }
    }
}
