package app
import o.AppInfo

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import o.BaseActivity
import o.FileUtils
import o.ErrorLogger
import o.ListItem
import java.io.File

/**
 * Base of the lists of a folder's files: it shows the files of one folder (folders first), opens a
 * folder tapped and offers the actions of an item through [createItemHandler].
 */
open class FileListFragment : FileBrowserFragment() {

    /**
     * Settings of the list: the folder to start in, the folder chosen, whether files may be changed.
     */
    class Settings {
        var selectedPath: String? = null
        internal var start: String = ""
        var modify: Boolean = true

        fun startPath(): String = start

        fun canModify(): Boolean = modify
    }

    /**
     * Configuration of the list by its [flags] ([FLAG_SELECT_DIRS], [FLAG_SELECT_FILES]; none:
     * anything may be selected).
     */
    class ListConfig(var flags: Int) {
        private val settings = Settings()

        fun settings(): Settings = settings

        fun canSelect(file: FileItem): Boolean = when {
            flags and (FLAG_SELECT_DIRS or FLAG_SELECT_FILES) == 0 -> true
            file.isDirectory() -> flags and FLAG_SELECT_DIRS != 0
            else -> flags and FLAG_SELECT_FILES != 0
        }
    }

    private val config = ListConfig(0)
    private var directory: FileItem? = null
    private val selected = LinkedHashSet<String>()
    private var adapter: FileListAdapter? = null
    private var pathView: TextView? = null

    fun setFlags(flags: Int) {
        config.flags = flags
    }

    fun setParentPath(path: String) {
        config.settings().start = path
    }

    fun listConfig(): ListConfig = config

    /** The folder the list shows. */
    fun rootDir(): FileItem? = directory

    /** The list may not leave this folder: the app's root folder. */
    open fun requiredRootPath(): String = AppInfo.getRootDir().absolutePath

    fun hostActivity(): BaseActivity = requireActivity() as BaseActivity

    fun fileManager(): FileManager = FileManager

    /** Changes of the files of the list. */
    object FileManager {
        /** Deletes the file or folder (with its content) at [path]. */
        fun delete(path: String): Boolean = FileUtils.delete(File(path))
    }

    fun listAdapter(): FileListAdapter = adapter!!

    fun listId(): Int = id

    /** Handler of the items' selection and actions; subclasses give their own. */
    open fun createItemHandler(): ItemHandlers.Handler {
        val listener = createItemListener() ?: return ItemHandlers.NONE
        return object : ItemHandlers.Handler {
            override fun isSelectable(e: ListItem): Boolean = true

            override fun onItemActions(e: ListItem, v: View) {
                if (listener.hasItemMenu(e)) {
                    listener.onItemMenuClick(e, v)
                }
            }
        }
    }

    /** Listener of the items' menus, null for none. */
    open fun createItemListener(): FileListAdapter.ItemListener? = null

    /** Called with the files selected so far. */
    open fun onItemsSelected(items: Array<FileItem>) = onFilesSelected(items)

    open fun onFilesSelected(nsList: Array<FileItem>) {}

    private var contentType = 0

    /** Source (content type, as in [common.SourceNames]) whose files the list shows. */
    fun setContentType(content: Int) {
        contentType = content
    }

    fun getContentType(): Int = contentType

    /** Path the list starts in. */
    fun setPath(path: String) = setParentPath(path)

    fun getSource(): BrowserSource = BrowserSource(contentType)

    fun getViewModel(): FileBrowserContentModel =
        ViewModelProvider(requireActivity())[FileBrowserContentModel::class.java]

    fun reloadContent() = reload()

    fun selectFile(file: FileItem) = select(file)

    /** Changes the status line of the list (above the rows). */
    fun updateStatus(change: (Status) -> Unit) = change(Status())

    inner class Status {
        fun showMessage(msg: CharSequence?) {
            pathView?.text = msg
        }

        fun showProgress() {
            pathView?.setText(R.string.loading)
        }

        /** Runs [action] after a message of [duration] was shown. */
        fun postDelayed(duration: ErrorLogger.Duration, action: () -> Unit) {
            pathView?.postDelayed(action, if (duration == ErrorLogger.Duration.LONG) 3500L else 2000L)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val layout = LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        pathView = TextView(ctx).also { layout.addView(it) }
        val list = RecyclerView(ctx)
        list.layoutManager = LinearLayoutManager(ctx)
        adapter = FileListAdapter(createItemHandler()) { item -> onItemClick(item) }
        list.adapter = adapter
        layout.addView(list, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        val path = savedInstanceState?.getString(KEY_DIRECTORY)
            ?: config.settings().startPath().takeIf { it.isNotEmpty() }
        if (path != null) {
            directory = FileItem.fromPath(path)
        }
        reload()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        directory?.let { outState.putString(KEY_DIRECTORY, it.path()) }
    }

    /** Shows the files of [dir]. */
    fun setDirectory(dir: FileItem?) {
        directory = dir
        config.settings().selectedPath = dir?.path()
        reload()
    }

    fun moveToDirectory(dir: FileItem?) = setDirectory(dir)

    /** Marks [file] selected and reports the selection. */
    fun select(file: FileItem) {
        if (!selected.add(file.key())) {
            selected.remove(file.key())
        }
        onItemsSelected(selected.map { FileItem(File(it)) }.toTypedArray())
    }

    /** Asks for a name and makes a folder of it in the folder shown. */
    fun createNewDirectory() {
        val dir = directory ?: return
        val input = EditText(requireContext())
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.add_new_directory)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                if (name.isNotEmpty() && FileUtils.createDirectory(File(dir.path(), name))) {
                    reload()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun onItemClick(item: ListItem) {
        val file = item.data() as? FileItem ?: return
        if (file.isDirectory()) {
            setDirectory(file)
        } else if (createItemHandler().isSelectable(item) && config.canSelect(file)) {
            select(file)
        }
    }

    /** Reads the folder shown again. */
    fun reload() {
        val dir = directory
        pathView?.text = dir?.path() ?: ""
        val files = dir?.let { File(it.path()).listFiles() } ?: emptyArray()
        val items = files.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
            .map { f -> FileItems.from(f).toListItem() }
        adapter?.setItems(items)
    }

    companion object {
        const val FLAG_SELECT_DIRS = 1
        const val FLAG_SELECT_FILES = 2
        private const val KEY_DIRECTORY = "fileListDirectory"
    }
}

/** Handlers of the items of a [FileListFragment]. */
object ItemHandlers {

    interface Handler {
        /** True when [e] may be selected. */
        fun isSelectable(e: ListItem): Boolean

        /** Shows the actions of [e] at [v]. */
        fun onItemActions(e: ListItem, v: View)
    }

    /** Anything selectable, no actions. */
    val NONE = object : Handler {
        override fun isSelectable(e: ListItem): Boolean = true
        override fun onItemActions(e: ListItem, v: View) {}
    }
}

/**
 * Rows of a [FileListFragment]: a file's name (a folder's with "/"); a tap runs [onClick], a long
 * press asks the [handler] for the item's actions.
 */
class FileListAdapter(
    private val handler: ItemHandlers.Handler,
    private val onClick: (ListItem) -> Unit
) : RecyclerView.Adapter<FileListAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** Menu of a row, asked for on a long press. */
    abstract class ItemListener {
        open fun hasItemMenu(e: ListItem): Boolean = false

        open fun onItemMenuClick(e: ListItem, view: View) {}
    }

    private var items: List<ListItem> = emptyList()
    private var reload: (() -> Unit)? = null

    fun setItems(list: List<ListItem>) {
        items = list
        notifyDataSetChanged()
    }

    fun items(): List<ListItem> = items

    /** Reads the list again after [e] changed (deleted, renamed). */
    fun refresh(e: ListItem) {
        val file = e.data() as? FileItem
        if (file != null && !file.exists()) {
            items = items.filter { it !== e }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tv = TextView(parent.context)
        tv.setPadding(24, 24, 24, 24)
        tv.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(tv)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item.title
        holder.text.setOnClickListener { onClick(item) }
        holder.text.setOnLongClickListener { v ->
            handler.onItemActions(item, v)
            true
        }
    }

    override fun getItemCount(): Int = items.size
}
