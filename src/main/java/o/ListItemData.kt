package o

import android.view.ViewGroup

/**
 * Data of one list item: its [id] and how it fills the item's view (title, description, icon),
 * applied by [bind].
 */
class ListItemData(val id: Long, private val setup: (Binder) -> Unit) {

    /**
     * Fills the item's view: [view] the item itself, [container] its extra content.
     */
    class Binder(val view: ListItemView, val container: ViewGroup) {

        fun setTitle(title: CharSequence) = view.setTextPrim(title)

        fun setDescription(resId: Int) = view.setTextSec(resId)

        fun setIcon(resId: Int) = view.setIcon(resId)
    }

    companion object {

        /** Fills the view of [holder] with the data of [item]. */
        fun bind(item: ListItemData, holder: FragmentPagerStateAdapter.Type, container: ViewGroup) {
            holder.itemView.tag = item
            item.setup(Binder(holder.content, container))
        }
    }
}
