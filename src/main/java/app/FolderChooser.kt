package app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.dradenia.locus.core.R
import o.FolderRegistry

/**
 * Chooser of a folder of the points or tracks database: a header and a spinner of the folders,
 * with "all folders" first when [allowAllFolders].
 */
class FolderChooser @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val header = TextView(context)
    private val spinner = Spinner(context)

    // folder IDs in the order of the spinner's rows
    private val ids = ArrayList<Long>()
    private var listener: ((Long) -> Unit)? = null

    /** Offer adding a new folder (no new folders are made from this chooser). */
    var allowAddNewFolder = true

    /** Offer "all folders" ([ALL_FOLDERS]) as the first row. */
    var allowAllFolders = false

    /** Visibility of the header above the spinner. */
    var headerVisibility: Int
        get() = header.visibility
        set(value) {
            header.visibility = value
        }

    init {
        orientation = VERTICAL
        header.setText(R.string.folder)
        header.visibility = View.GONE
        addView(header)
        addView(spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                listener?.invoke(ids[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Lists the folders of item [type] ([FolderRegistry.TYPE_POINTS] or TYPE_TRACKS), selects
     * [folderId] (the first row when it is not listed); [listener] gets each folder selected.
     */
    fun setSelectedFolder(type: Int, folderId: Long, listener: ((Long) -> Unit)?) {
        this.listener = null
        ids.clear()
        val names = ArrayList<String>()
        if (allowAllFolders) {
            ids.add(ALL_FOLDERS)
            names.add(context.getString(R.string.all_folders))
        }
        for (folder in FolderRegistry.getInstance(type).getFolders(true)) {
            ids.add(folder.id)
            names.add(folder.name)
        }
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, names)
        val index = ids.indexOf(folderId)
        if (index >= 0) {
            spinner.setSelection(index)
        }
        this.listener = listener
    }

    /** ID of the selected folder, [ALL_FOLDERS] for all, -1 when there is none. */
    fun getSelectedFolder(promptNew: Boolean): Long {
        val pos = spinner.selectedItemPosition
        return if (pos in ids.indices) ids[pos] else -1L
    }

    companion object {
        /** Folder ID that stands for all folders. */
        const val ALL_FOLDERS = -3L
    }
}
