package common

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import o.ExportParams

/**
 * Part of an export dialog's [view] that shows the folder the files go to ([exportPath]).
 * The build has no folder picker yet: the folder is the one [setRootDir] set.
 */
class FolderPickerPanel(private val fragment: Fragment, private val view: View) {

    /** Where the exported files go. */
    var exportPath: ExportParams = ExportParams()
        private set

    /** Export into [params] (shown in the panel). */
    fun setRootDir(params: ExportParams) {
        exportPath = params
        view.findViewById<TextView>(R.id.text_view_export_folder)?.text = params.path
    }

    /** Kind of target ([ExportParams.mode]) the panel picks. */
    fun setExportType(type: Int) {
        exportPath.mode = type
    }

    /** Export into the folder of [storage]. */
    fun setStorage(storage: ExportParams) = setRootDir(storage)

    /** A result of a picker this panel started; false: not one of its own. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}
