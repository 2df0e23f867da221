package o

import android.app.Activity
import android.text.format.Formatter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RadioButton
import app.DialogBuilder
import app.FileItem
import com.dradenia.locus.core.R

/**
 * Rows of the roots on the move page (o.MoveRootFragment): a radio button with the folder and the
 * free space of its storage, and a "more" button for its menu.
 */
object RootRowFactory {

    /** A root of the list, and what a move from [source] into it needs. */
    class RootData(private val root: FileItem, private val source: FileItem) {

        fun getRoot(): FileItem = root

        /** Size of the maps in the current root (the maps folders). */
        fun getMapsSize(): Long = mapsFolders().sumOf { FileItem(it).sizeInBytes() }

        /** Size of the other data of the current root. */
        fun getDataSize(): Long = (source.sizeInBytes() - getMapsSize()).coerceAtLeast(0L)

        private fun mapsFolders() = listOf("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2", "KEY_S_DEFAULT_FOLDER_MAPS_VECTOR")
                .map { java.io.File(source.file, FolderPaths.resolve(it)) }
                .filter { it.isDirectory }

        override fun toString(): String = root.path()
    }

    /** Views of one row. */
    class Row(private val view: View, private val radio: RadioButton, private val more: ImageButton,
            private val data: RootData) {
        fun getView(): View = view
        fun getRadioButton(): RadioButton = radio
        fun getMoreButton(): ImageButton = more
        fun item(): RootData = data
    }

    /**
     * Row of [item] (made, not added to [container]); the current [root] is marked. A root that
     * can't be written to is shown disabled.
     */
    fun createRow(act: Activity, item: FileItem, container: ViewGroup, root: FileItem): Row? {
        val row = LinearLayout(container.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        val radio = RadioButton(act).apply {
            text = label(act, item, item === root)
            isEnabled = item === root || item.isWritable()
        }
        row.addView(radio, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val more = ImageButton(act)
        row.addView(more, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        return Row(row, radio, more, RootData(item, root))
    }

    private fun label(act: Activity, item: FileItem, current: Boolean): CharSequence {
        val free = Formatter.formatShortFileSize(act, item.availableSpace())
        return item.path() + "\n" + free + (if (current) " (" + act.getString(R.string.file_manager_move_root_current) + ")" else "")
    }

    /** Dialog about the root [root]: its folder, the free space and the size of its data. */
    fun showInfo(act: Activity, root: FileItem) {
        val msg = root.path() + "\n\n" + Formatter.formatShortFileSize(act, root.availableSpace()) +
                " / " + Formatter.formatShortFileSize(act, root.sizeInBytes())
        DialogBuilder(act, DialogBuilder.DialogType.INFO).setMessage(msg).show()
    }
}

/** Radio buttons of which one is checked, though they lie in different rows. */
class RadioButtonGroup {

    private val buttons = ArrayList<CompoundButton>()
    private var listener: ((CompoundButton) -> Unit)? = null

    fun addButton(button: CompoundButton) {
        buttons.add(button)
        button.setOnCheckedChangeListener { b, checked ->
            if (checked) {
                check(b)
            }
        }
    }

    fun getButtons(): List<CompoundButton> = buttons

    /** Runs [listener] with the button newly checked. */
    fun setOnCheckedListener(listener: (CompoundButton) -> Unit) {
        this.listener = listener
    }

    /** Checks [button] and unchecks the others. */
    fun check(button: CompoundButton) {
        for (b in buttons) {
            if (b !== button && b.isChecked) {
                b.isChecked = false
            }
        }
        if (!button.isChecked) {
            button.isChecked = true
            return
        }
        listener?.invoke(button)
    }
}

/** Popup menu at [anchor], its items added with their actions. */
class PopupMenuBuilder(act: Activity, anchor: View) {

    private val popup = PopupMenu(act, anchor)
    private val actions = HashMap<Int, () -> Boolean>()

    /** An item of the menu. */
    inner class Item(private val id: Int) {
        fun setEnabled(enabled: Boolean): Item {
            popup.menu.findItem(id)?.isEnabled = enabled
            return this
        }
    }

    fun addItem(id: Long, titleRes: Int, action: () -> Boolean): Item {
        popup.menu.add(0, id.toInt(), popup.menu.size(), titleRes)
        actions[id.toInt()] = action
        return Item(id.toInt())
    }

    fun show() {
        popup.setOnMenuItemClickListener { actions[it.itemId]?.invoke() ?: false }
        popup.show()
    }
}
