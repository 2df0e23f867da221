package com.dradenia.locus.gis.gui.fragments.export

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.locus.core.gis.R
import java.io.File
import java.io.IOException
import o.ActivityBase
import o.CrsChooseView
import o.ExportPath
import o.ExportPathUtils
import o.ExportResult
import o.ExportRunner
import o.ExportTask
import o.FolderPanel
import o.GeomFormat
import o.GeomFormatAdapter
import o.GeomFormatSpinner
import o.Project
import o.show

/**
 * Export layer to CSV format.
 */
class ExportCsvDialog : ExportDialogBase() {

    companion object {

        fun show(act: ActivityBase, project: Project, layerIds: List<String>) {
            with(ExportCsvDialog()) {
                arguments = Bundle().apply {
                    putLong("projectId", project.id)
                    // putStringArrayList needs an ArrayList, so the list is copied.
                    putStringArrayList("layerId", ArrayList(layerIds))
                }
                act.showDialog(this, "DIALOG_TAG_EXPORT_CSV")
            }
        }
    }

    // panel used for folder picking
    private lateinit var panelPickFolder: FolderPanel

    // geometry format spinner
    private lateinit var spinnerGeomFormat: GeomFormatSpinner

    // edit text with export name
    private lateinit var etName: EditText

    // CRS widget view
    private lateinit var crsView: CrsChooseView

    override fun createView(savedInstanceState: Bundle?): View {
        // get inflater and inflate layout
        val v = View.inflate(getAct(), R.layout.export_csv_dialog, null)

        // create folder panel
        panelPickFolder = FolderPanel(this, v).apply {
            // The default target is the "export" folder inside the project directory.
            setExportPath(ExportPathUtils.wrap(File(getProject().dir, "export")))
        }

        // spinner with geometry types
        spinnerGeomFormat = v.findViewById(R.id.spinner_geometry_format)
        // exportLayer reads selectedItemId as a GeomFormat code, so this adapter's item IDs must
        // be those codes.
        spinnerGeomFormat.adapter = GeomFormatAdapter(getAct(), GeomFormat.all())

        // edit text with export name
        etName = v.findViewById(R.id.edit_text_name)

        // view for choosing CRS
        crsView = v.findViewById(R.id.crs_choose_view)

        // set initial values, label and edit text with export name are shown only for more than one layer
        if (getLayerIds().isNotEmpty()) {
            // With several layers, the name field is shown and the project CRS is the default.
            // With one layer, the name is prefilled and the layer CRS is used. With no layers,
            // both keep their layout defaults.
            if (getLayerIds().size > 1) {
                v.findViewById<View>(R.id.label_export_name).show()
                etName.show()
                crsView.setCrs(getProject().crs)
            } else {
                etName.setText(getProject().getLayer(getLayerIds().first()).name)
                // When the layer has no CRS, the project CRS is used instead.
                crsView.setCrs(getProject().getLayerDb(getLayerIds().first()).layerCrs?.crs ?: getProject().crs)
            }
        }

        // return root view
        return v
    }

    /**
     * Handle result of folder picking, other results are passed to parent.
     * @param requestCode request code for activity.
     * @param resultCode result code for activity (OK, CANCEL, etc.).
     * @param data intent with result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The folder panel sees the result first; only results it does not handle reach the
        // parent.
        if(!panelPickFolder.handleResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getExportPath(): ExportPath {
        return panelPickFolder.getExportPath()
    }

    /**
     * Export data to CSV format.
     * @param layerId ID of layer that should be exported.
     * @param localExportDir local export dir where file will be generated.
     * @param progressListener listener that is called for provided project.
     * @return name of generated file with it's generated response.
     */
    @Throws(IOException::class)
    override fun exportLayer(layerId: String, localExportDir: File, progressListener: Project.ProgressListener): Pair<String, ExportResult> {
        // With no usable name, nothing is exported and an error 20053 is returned under the
        // layer's name.
        val exportName = getLayerName(etName, layerId) ?: return Pair(
                // return error
                getProject().getLayer(layerId).name,
                ExportResult.Factory.error(20053, "etName must not be empty."))

        // get project
        val pLocus = getProject()
        val pLayerDb = getProject().getLayerDb(layerId)
        val outDir = localExportDir.absolutePath
        val crsCode = crsView.getCrs().code

        // create task
        val geomFormat = spinnerGeomFormat.selectedItemId.toInt().toByte().let { GeomFormat.fromCode(it) }
        val task = ExportTask(pLocus, pLayerDb, outDir, exportName, crsCode, geomFormat, progressListener)

        // run it ...
        ExportRunner(task).run()

        // return name of generated file
        return Pair("$exportName.csv", ExportResult.Factory.create())
    }
}
