package o

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import java.io.File

/**
 * Parameters of an export type on the export screen: the folder the files are written to.
 */
open class ExportItemView(protected val activity: ExportActivity, protected val item: ExportItem) {

    protected var folder: String = ""

    private var root: LinearLayout? = null

    protected var folderText: TextView? = null

    /** The view, showing the folder of [params]. */
    open fun view(job: ExportJob, params: ExportParams): View {
        root?.let { (it.parent as? android.view.ViewGroup)?.removeView(it); return it }
        if (folder.isEmpty()) folder = params.path
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            folderText = TextView(activity).also { addView(it) }
            root = this
            showFolder()
        }
    }

    protected fun showFolder() {
        folderText?.text = if (folder.isEmpty()) activity.getString(R.string.export_folder_default) else folder
    }

    /** Puts this view's values into [params]; with [validate] false if they can't be used. */
    open fun applyTo(params: ExportParams, validate: Boolean): Boolean {
        if (validate && folder.isNotEmpty()) {
            val dir = File(folder)
            if (!(dir.isDirectory || dir.mkdirs()) || !dir.canWrite()) {
                ErrorLogger.show(R.string.export_folder_invalid, ErrorLogger.Duration.LONG)
                return false
            }
        }
        params.path = folder
        return true
    }
}

/**
 * [ExportItemView] whose folder may be picked: its button opens the system's folder picker, whose
 * pick comes back to the export screen (request 12048) and is taken by [setSelected].
 */
class ExportItemViewEditable(activity: ExportActivity, item: ExportItem) : ExportItemView(activity, item) {

    override fun view(job: ExportJob, params: ExportParams): View {
        val view = super.view(job, params)
        if (view is LinearLayout && view.childCount == 1) {
            view.addView(Button(activity).apply {
                setText(R.string.export_folder_pick)
                setOnClickListener {
                    try {
                        activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 12048)
                    } catch (e: Exception) {
                        app.Logger4.w("ExportItemViewEditable", "pick folder", e)
                    }
                }
            })
        }
        return view
    }

    /** The folder picked. */
    fun setSelected(entry: DownloadEntry) {
        folder = Uri.parse(entry.getTarget()).path ?: entry.getTarget()
        showFolder()
    }
}
