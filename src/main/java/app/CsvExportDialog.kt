package app
import o.ResourceUtils

import o.BaseActivity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dradenia.locus.core.gis.R
import java.io.File
import o.ErrorResult

/**
 * CSV project export with a choice of geometry format and optional single-file output.
 */
class CsvExportDialog : ProjectExportDialog() {
    
    private lateinit var spinnerFormat: FormatSpinner
    private lateinit var checkBoxSingleFile: CheckBox
    
    override val layoutId: Int = R.layout.project_export_dialog_csv
    
    override fun buildView(savedInstanceState: Bundle?): View {
        // super call
        val v = super.buildView(savedInstanceState)
        
        // show export geometry format
        val spinner = v.findViewById<View>(R.id.spinner_geometry_format) as FormatSpinner
        this.spinnerFormat = spinner
        // The stored format id is preselected, and onStop writes the selection back.
        SpinnerUtils.fill(
                spinner,
                GeometryFormat.getAll().toMutableList(),
                ExportPrefs.getCsvGeometryFormat().getValue().toLong())
        
        // show set name for all projects into single CSV file
        val checkBox = v.findViewById<View>(R.id.check_box_single_file)
        this.checkBoxSingleFile = checkBox as CheckBox
        // The checkbox is hidden but still read by exportProject, so its layout default decides
        // the mode.
        if (!ResourceUtils.getBool(R.bool.param_enable_export_to_single_csv_file)) {
            v.findViewById<View>(R.id.single_file_holder).hide()
        }
        return v
    }
    
    override fun onStop() {
        super.onStop()
        // The format is saved on every stop, whether or not an export ran.
        ExportPrefs.getCsvGeometryFormat().setValue(spinnerFormat.selectedItemId)
    }
    
    override fun exportProject(bookmarkIds: String, outFile: File, callback: Project.Listener): ErrorResult {
        // try to find project
        val proj = findProject(bookmarkIds)
                ?: return ErrorResult.create(20007)
        
        // check if we already haven't this file as used
        val params = getExportParams()
        // In export mode 0, an output in the same directory as the project file is refused.
        if (params.getExportMode() == 0
                && proj.getProjectFile().parentFile == File(params.getPath()).parentFile) {
            return ExportError.QGIS_ERROR_EXPORT_INVALID_DIR.toResult()
        }
        
        // prepare export request
        val req = CsvExportRequest(proj, outFile)
        
        // prepare output geometry format
        val geomFormat = GeometryFormat.fromId(spinnerFormat.selectedItemId.toByte())
        
        // configure and run export
        if (checkBoxSingleFile.isChecked) {
            // all data to one file
            val ret = req.exportAll(proj, geomFormat, callback)
            // The first failing step returns at once, and finish is not called.
            if (!ret.isSuccess())
                return ret
        } else {
            // execute supported formats separately
            val listTrk = proj.getLayers().filterIsInstance<TrackLayer>()
            for (trk in listTrk) {
                val ret = req.exportLayer(trk, format = geomFormat, callback = callback)
                if (!ret.isSuccess()) {
                    return ret
                }
            }
        }
        
        // return result
        return req.finish(getExportOptions())
    }
    
    companion object {
        
        const val TYPE_CSV = 8
        
        /**
         * Show export parameters for given item.
         *
         * @param activity        parent activity
         * @param proj            item to export
         * @param isCycleExport   `true` to start the export automatically
         */
        fun show(activity: BaseActivity, proj: Project, isCycleExport: Boolean = false) {
            // prepare arguments
            val projIds = arrayListOf(proj.getId())
            val d = CsvExportDialog()
            // One project id is passed as a string list, and autoStart carries isCycleExport.
            d.setArgs(Bundle().apply {
                // put ID
                putStringArrayList("projectIds", ArrayList(projIds.map { it.toString() }))
                // put file extension
                putString("fileEnding", "csv")
                // put export path
                putString("exportPath", ExportFiles.create(proj, "csv").getFullPath())
                // put auto start flag
                putBoolean("autoStart", isCycleExport)
            })
            
            // show parameters
            DialogUtils.show(d, activity, "DIALOG_TAG_CSV_EXPORT_PARAMETERS")
        }
    }
}
