package o

import android.content.Context
import com.dradenia.locus.core.R

/**
 * Adapter for records selection, where toggle on the right side of every item is used to
 * change selection.
 *
 * @property records list of given records
 * @constructor create new adapter
 */
class SelectableItemView(
        context: Context,
        val records: List<ProfileRecord>,
        itemCreator: (ProfileRecord) -> ListItem
) : SelectableListView<ProfileRecord>(context, records, itemCreator) {

    override fun bindHolder(holder: ItemViewHolder) {
        super.bindHolder(holder)

        holder.setTextPrimStyle(R.style.TextAppearance_MyTheme_Body1_Condensed)
        // Primary text style and line limits are applied once per holder, not on every bind.
        holder.setMultiline(true, 2, 2)
    }

    override fun bind(vh: ItemViewHolder, item: ListItem, position: Int) {
        super.bind(vh, item, position)

        // show check icon only for visible records
        val pr = item.tag as ProfileRecord
        // super.bind has already set up the toggle, so records that are not visible have it hidden
        // again here.
        if (!RecordSelection.isVisible(pr)) {
            vh.hideRightToggle()
        }
    }

    override fun isChecked(item: ProfileRecord): Boolean {
        return RecordSelection.isSelected(item)
    }

    /**
     * This always returns true, so the base class never reverts the toggle after a change.
     */
    override fun onToggle(item: ProfileRecord, checked: Boolean): Boolean {
        when {
            checked -> RecordSelection.setSelected(item)
            else -> RecordStore.select(
                    SessionInfo.currentId(),
                    item.id)
        }
        // Listeners are notified after every single toggle, whichever branch ran.
        AppContext.selectionManager().notifyChanged()
        return true
    }
}
