package o

import android.graphics.Bitmap

/**
 * Group of a dual-screen list: a header row ([name], [icon]) with its child [items].
 */
open class PoiItem(
    val id: String,
    val order: Int,
    name: CharSequence?,
    var icon: Bitmap?
) : Comparable<PoiItem> {

    /** How the group shows its header. */
    enum class GroupState {
        /** Header shown, group expanded. */
        NORMAL,
        /** Header shown, group collapsed until the user opens it. */
        COLLAPSED,
        /** No header, children always shown. */
        HIDDEN
    }

    @JvmField
    var groupState: GroupState = GroupState.NORMAL

    var name: CharSequence = name ?: ""

    /** Child rows of the group. */
    val items: MutableList<FragmentArgs> = ArrayList()

    /** Same as [items]. */
    fun getChildren(): MutableList<FragmentArgs> = items

    fun setTitle(title: CharSequence?) {
        name = title ?: ""
    }

    fun isCollapsed(): Boolean = groupState == GroupState.COLLAPSED

    /** Groups go by [order], then by name. */
    override fun compareTo(other: PoiItem): Int {
        val byOrder = order.compareTo(other.order)
        return if (byOrder != 0) byOrder else name.toString().compareTo(other.name.toString(), true)
    }
}
