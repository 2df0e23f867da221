package o

import android.widget.PopupMenu
import com.dradenia.locus.core.R

/** A label of the labels screen ([LabelsFragment]): its name and whether it is shown. */
class Label(val name: CharSequence, var isVisible: Boolean = true) {

    /** The label's row: its name, with the label as the row's value. */
    fun toItem(): ListItem = ListItem(0L) {
        title = name
        setExtra(this@Label)
    }

    /** Fills [popup] of the label's row with its action: hide the label. */
    fun bind(handler: DragEndHandler, popup: PopupMenu) {
        popup.menu.add(R.string.hide).setOnMenuItemClickListener {
            isVisible = false
            true
        }
    }
}
