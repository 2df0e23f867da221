package o

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import common.StorageEntry

/**
 * Rows of a folder ([currentEntry]) of a storage page of the file browser: the folder itself (id -1,
 * a tap goes up), then its folders and files sorted as asked; files that can't be opened are
 * disabled. In selection mode the files can be checked.
 */
class FileListAdapter private constructor(
    context: Context,
    val currentEntry: StorageEntry?,
    private val items: MutableList<SpinnerItem>
) : RecyclerAdapterBase(context, items) {

    private var listMode = ListMode.LIST
    private var clickListener: ItemClickListener? = null
    private var menuListener: ItemMenuListener? = null

    fun setListMode(mode: ListMode) {
        listMode = mode
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        clickListener = listener
    }

    fun setOnItemMenuListener(listener: ItemMenuListener) {
        menuListener = listener
    }

    /** Files become checkable (or stop being so, unchecked). */
    fun setSelectionMode(selection: Boolean) {
        for (item in items) {
            item.isCheckable = selection && (item.data as? StorageEntry)?.isDirectory == false
            if (!selection) item.isChecked = false
        }
        notifyDataSetChanged()
    }

    override fun getItem(pos: Int): SpinnerItem? = items.getOrNull(pos)

    fun getPosition(item: SpinnerItem): Int = items.indexOf(item)

    fun remove(item: SpinnerItem) {
        val pos = items.indexOf(item)
        if (pos >= 0) {
            items.removeAt(pos)
            notifyItemRemoved(pos)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(parent.context).apply {
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            compoundDrawablePadding = pad
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, item: Any, pos: Int) {
        val row = item as SpinnerItem
        val view = holder.itemView as TextView
        view.text = row.title
        view.isEnabled = row.isEnabled
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(row.iconRes, 0, 0, 0)
        view.setBackgroundColor(if (row.isChecked) 0x3300AAFF else Color.TRANSPARENT)
        view.setOnClickListener {
            if (row.isEnabled) clickListener?.onItemClicked(this, row, holder.bindingAdapterPosition)
        }
        view.setOnLongClickListener {
            row.isEnabled && menuListener?.onItemLongClicked(this, row, holder.bindingAdapterPosition) == true
        }
    }

    companion object {

        /**
         * Rows of [entry] (none for null), sorted by [sort] (100 name, 101 size, 102 date, folders
         * first), reversed by [invert]; a file is enabled where [canNavigate] allows it.
         */
        fun create(
            context: Context,
            entry: StorageEntry?,
            canNavigate: (StorageEntry) -> Boolean,
            sort: Long,
            invert: Boolean
        ): FileListAdapter {
            val items = mutableListOf<SpinnerItem>()
            if (entry != null) {
                if (entry.parents.isNotEmpty()) {
                    items.add(SpinnerItem(-1L) {
                        title = ".."
                        iconRes = R.drawable.ic_folder
                    })
                }
                val children = try {
                    StorageFactory.create(entry.source)?.connection?.list(entry) ?: emptyList()
                } catch (e: Exception) {
                    Log.w("FileListAdapter", "Listing of folder failed", e)
                    emptyList()
                }
                var sorted = when (sort) {
                    101L -> children.sortedBy { it.size }
                    102L -> children.sortedBy { it.modified }
                    else -> children.sortedBy { it.name.lowercase() }
                }
                if (invert) sorted = sorted.reversed()
                sorted.sortedBy { !it.isDirectory }.forEachIndexed { i, child ->
                    items.add(SpinnerItem(i.toLong()) {
                        title = if (child.isDirectory) child.name + "/" else child.name
                        iconRes = if (child.isDirectory) R.drawable.ic_folder else R.drawable.ic_file
                        data = child
                        payload = child
                        isEnabled = child.isDirectory || canNavigate(child)
                    })
                }
            }
            return FileListAdapter(context, entry, items)
        }
    }
}
