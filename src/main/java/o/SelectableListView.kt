package o

import android.content.Context
import com.dradenia.locus.core.R

/**
 * Adapter that allows selection of items. Selection is toggled from right side of view using
 * select action.
 *
 * @param T generic type
 * @constructor create new adapter
 */
abstract class SelectableListView<T>(
        context: Context,
        list: List<T>,
        itemCreator: (T) -> ListItem
) : TextInfoView(context, list.map { it -> itemCreator(it) }.toMutableList()) {

    /**
     * List with records rather than list items.
     */
    private val records = ArrayList(list)

    // The records list is a copy taken at construction, in the same order as the created items. It
    // therefore no longer follows later changes to the passed list, and pos must index both lists
    // alike.
    override fun bind(vh: ItemViewHolder, item: ListItem, pos: Int) {
        super.bind(vh, item, pos)

        // bind selectable components
        val record = records[pos]
        // Disabled records get no toggle call at all.
        when {
            isEnabled(record) -> vh.view.setRightAsToggle(
                    R.drawable.as_ic_eye,
                    isChecked(record),
                    object : CheckableImageView.CheckedChangeListener {
                        override fun onCheckedChanged(view: CheckableImageView, checked: Boolean) {
                            // When the change is refused, the view is set back so it matches the
                            // unchanged selection.
                            if (!onToggle(record, checked)) {
                                view.setChecked(!checked)
                            }
                        }
                    })
        }
    }

    /**
     * Get status if enabled for setting selection.
     */
    open fun isEnabled(item: T): Boolean = true

    /**
     * Get status for item if [item] is checked.
     */
    abstract fun isChecked(item: T): Boolean

    /**
     * Called when "[checked]" state of [item] is changed by the toggle on the right side.
     *
     * @param item changed item
     * @param checked new "selected" state
     * @return {@code TRUE} if change can be performed, {@code FALSE} otherwise
     */
    abstract fun onToggle(item: T, checked: Boolean): Boolean
}
