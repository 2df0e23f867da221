package o

import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import common.StorageEntry

/**
 * Path of the folder shown by a storage page, as labels in [view]: the root item (an icon), fixed
 * items, the storage (an icon, its top folder) and the folders down to the shown one. A tap on a
 * label gives its item to [onEntrySelected] (null for the storage's top folder).
 */
abstract class PathScrollView(val view: HorizontalScrollView) {

    private val labels = LinearLayout(view.context).also { view.addView(it) }
    private val fixed = ArrayList<Pair<PathItem, Int>>()

    abstract fun onEntrySelected(item: PathItem?)

    fun addRootItem(item: PathItem, iconRes: Int) {
        fixed.add(item to iconRes)
        rebuild(null, 0)
    }

    fun addItem(item: PathItem) {
        fixed.add(item to 0)
        rebuild(null, 0)
    }

    /** Shows the path of [item] (null: none) below the storage's [iconRes]. */
    fun setCurrent(item: PathItem?, iconRes: Int) = rebuild(item, iconRes)

    private fun rebuild(current: PathItem?, iconRes: Int) {
        labels.removeAllViews()
        fixed.forEach { (item, icon) -> addLabel(item, icon) }
        if (iconRes != 0) {
            labels.addView(ImageButton(view.context).apply {
                setImageResource(iconRes)
                setOnClickListener { onEntrySelected(null) }
            })
        }
        if (current is StoragePathItem) {
            current.entry.parents.drop(1).forEach { addLabel(StoragePathItem(it), 0) }
            if (current.entry.parents.isNotEmpty()) addLabel(current, 0)
        }
        view.post { view.fullScroll(HorizontalScrollView.FOCUS_RIGHT) }
    }

    private fun addLabel(item: PathItem, iconRes: Int) {
        val label = if (iconRes != 0) {
            ImageButton(view.context).apply { setImageResource(iconRes) }
        } else {
            TextView(view.context).apply {
                text = item.title
                setPadding(16, 16, 16, 16)
            }
        }
        label.setOnClickListener { onEntrySelected(item) }
        labels.addView(label)
    }
}

/** A label of [PathScrollView]: the storage's folder [entry]. */
class StoragePathItem(val entry: StorageEntry) : PathItem(entry.id, entry.name, emptyList(), false) {
    companion object {
        fun create(entry: StorageEntry): StoragePathItem = StoragePathItem(entry)
    }
}
